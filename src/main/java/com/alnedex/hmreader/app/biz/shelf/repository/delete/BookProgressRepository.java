/*
 * Reads, writes and deletes BookProgress rows through the DAO session's BookProgressDao, with one
 * shared instance for the app. The Observable methods wrap the plain ones and run them on the io
 * scheduler. They pass any failure to ExceptionHandler and emit it as a DTO with code 3. The plain
 * methods run on the calling thread. attach gives books their progress and builds a default one in
 * memory when none is stored.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.delete;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.BookProgressDao;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.util.rx.RxVoid;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 阅读进度的存取，每本书一行，按 bookId。
 */
public class BookProgressRepository {

    private static final BookProgressRepository INSTANCE = new BookProgressRepository();

    public static BookProgressRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Fetched from DaoSessionProvider on every call, not kept in a field.
     */
    private BookProgressDao dao() {
        return DaoSessionProvider.getDaoSession().getBookProgressDao();
    }

    /** Emits the saved progress of the book; data is null when it has none. */
    public Observable<DTO<BookProgress>> queryProgress(final IBook book) {
        return Observable.fromCallable(new Callable<DTO<BookProgress>>() {
            @Override
            public DTO<BookProgress> call() throws Exception {
                try {
                    return DTO.success(find(book.getBookId()));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return new DTO<BookProgress>(3).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<DTO<RxVoid>> deleteProgress(final BookProgress progress) {
        return Observable.fromCallable(new Callable<DTO<RxVoid>>() {
            @Override
            public DTO<RxVoid> call() throws Exception {
                try {
                    delete(progress.getBookId());
                    return DTO.success(RxVoid.getInstance());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return new DTO<RxVoid>(3).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public BookProgress find(String bookId) {
        // unique() gives null when no row matches and throws when more than one row holds the
        // bookId.
        return dao().queryBuilder().where(BookProgressDao.Properties.BookId.eq(bookId)).unique();
    }

    /** Stores the progress under bookId, replacing the one stored before. */
    public void save(String bookId, IBookProgress progress) {
        BookProgress bookProgress;
        // A BookProgress is stored as the same object; any other IBookProgress is copied into a
        // new BookProgress.
        if (progress instanceof BookProgress) {
            bookProgress = (BookProgress) progress;
        } else {
            bookProgress = new BookProgress(bookId, progress.getLastReadChapterIndex(),
                    progress.getLastReadChapterOffset(), progress.getReadType(), progress.getLastReadTime(),
                    progress.getUrl());
        }
        // Set after both branches, so the given bookId wins over any id the progress carried.
        bookProgress.bookId = bookId;
        dao().insertOrReplace(bookProgress);
    }

    public void delete(String bookId) {
        // Deletes in the database only; BookProgress objects already loaded stay attached to the
        // session.
        dao().queryBuilder().where(BookProgressDao.Properties.BookId.eq(bookId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void delete(Collection<String> bookIds) {
        // Removes the rows of all given ids with one IN query.
        dao().queryBuilder().where(BookProgressDao.Properties.BookId.in(bookIds)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Gives each book its stored progress; a book with none gets a new one at the first chapter in
     * read mode, never read.
     */
    public void attach(List<? extends IBook> books) {
        // Loads every progress row once and looks books up in a map, not one query per book; if
        // two rows share a bookId, the one loaded later wins.
        Map<String, BookProgress> progresses = new HashMap<>();
        for (BookProgress progress : dao().loadAll()) {
            progresses.put(progress.getBookId(), progress);
        }
        for (IBook book : books) {
            attach(book, progresses.get(book.getBookId()));
        }
    }

    public void attach(IBook book) {
        // The single-book form runs one query for this bookId.
        attach(book, find(book.getBookId()));
    }

    private void attach(IBook book, BookProgress progress) {
        if (progress == null) {
            // Default progress: chapter 1, offset 0, read mode, last read time 0. It is only set
            // on the book and is not saved.
            progress = new BookProgress(book.getBookId(), 1, 0, Book.BOOK_READ_TYPE_READ, 0);
        }
        book.setProgress(progress);
    }
}
