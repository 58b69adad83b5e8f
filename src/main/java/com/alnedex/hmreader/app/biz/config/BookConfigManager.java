/*
 * Persists a book's reading state through the shelf repositories. saveBook rewrites the book
 * record only when the repository for its concrete type already holds a book with that id, then
 * always hands off to saveProgress, which stores the progress under the book id. Failures in
 * either store go to ExceptionHandler instead of reaching the caller.
 */
package com.alnedex.hmreader.app.biz.config;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookProgressRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.LocalBookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.WebBookRepository;
import com.alnedex.hmreader.common.util.ExceptionHandler;

/**
 * 书籍的阅读设置：阅读进度按书保存，书在不在书架上都存，下次打开时从这里接着读
 */
public class BookConfigManager {

    private static final BookConfigManager INSTANCE = new BookConfigManager();

    public static BookConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the book's progress, and the book itself when it is on the shelf; on the calling
     * thread.
     */
    public void saveBook(IBook book) {
        try {
            String bookId = book.getBookId();
            // A book is updated only when its repository already finds it, so a book off the shelf
            // is never added here, yet its progress is still stored below.
            if (book instanceof Book && BookRepository.getInstance().find(bookId) != null) {
                BookRepository.getInstance().save((Book) book);
            } else if (book instanceof LocalBook && LocalBookRepository.getInstance().find(bookId) != null) {
                LocalBookRepository.getInstance().save((LocalBook) book);
            } else if (book instanceof WebBook && WebBookRepository.getInstance().find(bookId) != null) {
                WebBookRepository.getInstance().save((WebBook) book);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Outside the try, so a failed shelf save does not stop the progress from being stored.
        saveProgress(book);
    }

    /** Stores the book's progress; on the calling thread. A book without progress is left alone. */
    public void saveProgress(IBook book) {
        IBookProgress progress = book.getProgress();
        if (progress == null) {
            return;
        }
        try {
            BookProgressRepository.getInstance().save(book.getBookId(), progress);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
}
