package com.alnedex.hmreader.common.epub;

import com.alnedex.hmreader.app.bean.Book;
import com.iflytek.epub.model.StreamEPubBook;

/**
 * Makes the epub of a book to read from; it is read when prepared.
 */
public class BookFactory {

    /** An epub file on the device. */
    public static StreamEPubBook createFromPath(String path) {
        return new StreamEPubBook(path);
    }

    /**
     * A store book's epub at the given file.
     *
     * @param exist whether the file is the whole book (else the trial part); the caller sets the
     *              book status from it
     */
    public static StreamEPubBook createFromBook(Book book, String path, boolean exist) {
        return new StreamEPubBook(path);
    }
}
