package com.alnedex.hmreader.app.biz.shelf.repository.delete;

import com.alnedex.hmreader.app.bean.Book;

/**
 * 按书籍ID读取书架上的书城书籍
 */
public class ShelfRepository {

    private static final ShelfRepository INSTANCE = new ShelfRepository();

    public static ShelfRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The stored book with its progress, or null when it is not on the shelf; read on the calling
     * thread.
     */
    public Book getBook(String bookId) {
        Book book = BookRepository.getInstance().find(bookId);
        if (book != null) {
            BookProgressRepository.getInstance().attach(book);
        }
        return book;
    }
}
