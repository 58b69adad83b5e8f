/*
 * Keeps the shelf's three book kinds, store Book, LocalBook and WebBook, in their own
 * repositories, with reading progress stored apart under the book id. Public methods wrap
 * repository work in call, which runs it on the io scheduler and delivers the result on the main
 * thread. save dispatches on the runtime kind and then stores the progress. Most failures are
 * caught, logged through ExceptionHandler and reported as a DTO with errorType 3 rather than as an
 * Rx error. Nothing runs until the returned Observable is subscribed, except updateRecent, which
 * subscribes itself.
 */
package com.alnedex.hmreader.app.biz.shelf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookProgressRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.LocalBookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.WebBookRepository;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.rx.RxVoid;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

/**
 * 书架：书城书籍、本地书与网络书的加入、保存、移除与查询。
 * 数据库操作在 io 线程，结果回到主线程。
 */
public class ShelfManager {

    /**
     * Action of the local broadcast sent by refresh.
     */
    private static final String ACTION_REFRESH_SHELF = "com.iflytek.ggread.action_REFRESH_SHELF";

    private static final ShelfManager INSTANCE = new ShelfManager();

    public static ShelfManager getInstance() {
        return INSTANCE;
    }

    /**
     * Puts the book on the shelf as the most recently read one; a book without progress gets one
     * at the first chapter in read mode.
     */
    public Observable<DTO<RxVoid>> addBook(final IBook book) {
        // The book object is changed inside the io task, so its progress and time are set only
        // once the Observable is subscribed.
        return call(new Callable<DTO<RxVoid>>() {
            @Override
            public DTO<RxVoid> call() throws Exception {
                // Gives a book without progress a default one first, so it has a read time to sort
                // by.
                if (book.getProgress() == null) {
                    book.setProgress(new BookProgress(book.getBookId(), 1, 0, Book.BOOK_READ_TYPE_READ, 0));
                }
                // Uses server time rather than the device clock for the read time.
                book.getProgress().setLastReadTime(DateTimeUtil.getServerTime());
                return save(book);
            }
        });
    }

    /** Stores the book and its progress as they are, on the shelf or not. */
    public Observable<DTO<RxVoid>> saveBook(final IBook book) {
        return call(new Callable<DTO<RxVoid>>() {
            @Override
            public DTO<RxVoid> call() throws Exception {
                return save(book);
            }
        });
    }

    /** Stores the book and its progress only when the book is on the shelf; otherwise errorType 3. */
    public Observable<DTO<RxVoid>> updateBook(final IBook book) {
        return call(new Callable<DTO<RxVoid>>() {
            @Override
            public DTO<RxVoid> call() throws Exception {
                try {
                    // Membership check and save are two separate steps. A book not on the shelf is
                    // left unsaved and gives errorType 3 without an exception.
                    return contains(book.getBookId()) ? save(book) : new DTO<RxVoid>(3);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return new DTO<RxVoid>(3).setExp(e);
                }
            }
        });
    }

    /** Takes the book with this id off the shelf together with its progress. */
    public Observable<RxVoid> removeBook(final String bookId) {
        return call(new Callable<RxVoid>() {
            @Override
            public RxVoid call() throws Exception {
                try {
                    // The id is deleted from every kind's table and from the progress table, since
                    // the book's kind is not known here. An exception stops the remaining deletes
                    // and is logged, and the stream still emits RxVoid.
                    BookRepository.getInstance().delete(bookId);
                    LocalBookRepository.getInstance().delete(bookId);
                    WebBookRepository.getInstance().delete(bookId);
                    BookProgressRepository.getInstance().delete(bookId);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                return RxVoid.getInstance();
            }
        });
    }

    /** Whether a book with this id is on the shelf; false when the read fails. */
    public Observable<Boolean> isInShelf(final String bookId) {
        return call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    return contains(bookId);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return false;
                }
            }
        });
    }

    /** The shelf copy of the book with its progress; an error when the book is not on the shelf. */
    public Observable<IBook> getShelfBook(final String bookId) {
        return Observable.create(new ObservableOnSubscribe<IBook>() {
            @Override
            public void subscribe(ObservableEmitter<IBook> emitter) throws Exception {
                // Tries the store, local and web tables in that order and takes the first match.
                IBook book = BookRepository.getInstance().find(bookId);
                if (book == null) {
                    book = LocalBookRepository.getInstance().find(bookId);
                }
                if (book == null) {
                    book = WebBookRepository.getInstance().find(bookId);
                }
                if (book == null) {
                    // Absence is reported through onError, unlike the DTO codes of the other
                    // methods; an exception thrown by a repository here also reaches onError.
                    emitter.onError(new NoSuchElementException("not on shelf: " + bookId));
                    return;
                }
                BookProgressRepository.getInstance().attach(book);
                emitter.onNext(book);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Marks the book as read now, which moves it to the front of the shelf. */
    public void updateRecent(final IBook book) {
        // Progress and read time are set on the calling thread, so the in-memory book carries the
        // new time at once; only the store runs on the io scheduler.
        if (book.getProgress() == null) {
            book.setProgress(new BookProgress(book.getBookId(), 1, 0, Book.BOOK_READ_TYPE_READ, 0));
        }
        final IBookProgress progress = book.getProgress();
        progress.setLastReadTime(DateTimeUtil.getServerTime());
        // Subscribes itself with no handlers; errors are caught inside and returned as errorType
        // 3, so none reaches the caller.
        call(new Callable<DTO<RxVoid>>() {
            @Override
            public DTO<RxVoid> call() throws Exception {
                try {
                    BookProgressRepository.getInstance().save(book.getBookId(), progress);
                    return DTO.success(RxVoid.getInstance());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return new DTO<RxVoid>(3).setExp(e);
                }
            }
        }).subscribe();
    }

    /** Asks the shelf screen to load its books again. */
    public void refresh() {
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent(ACTION_REFRESH_SHELF));
    }

    /**
     * Deferred: the callable runs on the io scheduler only on subscribe, and its value or error
     * arrives on the main thread.
     */
    private static <T> Observable<T> call(Callable<T> callable) {
        return Observable.fromCallable(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static boolean contains(String bookId) {
        // Three lookups that stop at the first table holding the id.
        return BookRepository.getInstance().find(bookId) != null
                || LocalBookRepository.getInstance().find(bookId) != null
                || WebBookRepository.getInstance().find(bookId) != null;
    }

    /** Stores the book in the table of its kind and its progress under its bookId. */
    private static DTO<RxVoid> save(IBook book) {
        try {
            // Only the three known kinds are stored; any other IBook gives errorType 3 and its
            // progress is not saved.
            if (book instanceof Book) {
                BookRepository.getInstance().save((Book) book);
            } else if (book instanceof LocalBook) {
                LocalBookRepository.getInstance().save((LocalBook) book);
            } else if (book instanceof WebBook) {
                WebBookRepository.getInstance().save((WebBook) book);
            } else {
                return new DTO<RxVoid>(3);
            }
            IBookProgress progress = book.getProgress();
            // Progress is optional; a book without one is stored alone.
            if (progress != null) {
                BookProgressRepository.getInstance().save(book.getBookId(), progress);
            }
            return DTO.success(RxVoid.getInstance());
        } catch (Exception e) {
            // Any repository failure is logged and returned as errorType 3 with the exception, so
            // subscribers of call see onNext, not onError.
            ExceptionHandler.handle(e);
            return new DTO<RxVoid>(3).setExp(e);
        }
    }
}
