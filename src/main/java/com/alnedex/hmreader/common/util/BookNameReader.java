/*
 * Reads an EPUB's title and writes its cover image along the way. Each method loads the book
 * through BookLoader, parses the cover synchronously into the file BookCoverFiles gives for that
 * path, then reads and logs the name. The two methods differ only in calling loadBook(path, true)
 * or loadBookDefault.
 */
package com.alnedex.hmreader.common.util;

import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.epub.BookLoader;

import java.io.File;

public class BookNameReader {

    public static String readBookTitle(String pathName) {
        File cover = BookCoverFiles.getEpubCoverFile(pathName);
        StreamEPubBook book = BookLoader.loadBook(pathName, true);
        book.parseCoverImageSync(cover.getAbsolutePath());
        String bookName = book.getBookName();
        Logging.d("BookNameReader", "bookName = " + bookName);
        return bookName;
    }

    public static String readBookTitleDefault(String pathName) {
        File cover = BookCoverFiles.getEpubCoverFile(pathName);
        StreamEPubBook book = BookLoader.loadBookDefault(pathName);
        book.parseCoverImageSync(cover.getAbsolutePath());
        String bookName = book.getBookName();
        Logging.d("BookNameReader", "bookName = " + bookName);
        return bookName;
    }
}
