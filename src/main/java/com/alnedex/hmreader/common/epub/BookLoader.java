package com.alnedex.hmreader.common.epub;

import com.iflytek.epub.model.StreamEPubBook;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens EPUB files and keeps them by path for the rest of the session.
 */
public class BookLoader {

    private static final Map<String, StreamEPubBook> BOOKS = new HashMap<>();

    /**
     * The book at the path with its metadata read; reload reads the file again even when it is
     * kept already. Throws IllegalStateException when the file is no readable EPUB.
     */
    public static synchronized StreamEPubBook loadBook(String path, boolean reload) {
        StreamEPubBook book = reload ? null : BOOKS.get(path);
        if (book == null) {
            book = new StreamEPubBook(path);
            try {
                book.parseMetaSync();
            } catch (IOException e) {
                BOOKS.remove(path);
                throw new IllegalStateException("epub 解析失败: " + path, e);
            }
            BOOKS.put(path, book);
        }
        return book;
    }

    /** The kept book, read from the file only the first time. */
    public static StreamEPubBook loadBookDefault(String path) {
        return loadBook(path, false);
    }

    public static synchronized void clear() {
        BOOKS.clear();
    }
}
