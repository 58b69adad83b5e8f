/*
 * Records the last book as two preferences, a kind tag and its id, and later rebuilds it by
 * querying the database table the kind selects. save must have run before queryLastBook can find
 * anything, and the query itself runs only when the returned Observable is subscribed.
 */
package com.alnedex.hmreader.app.biz.config;

import com.alnedex.hmreader.app.bean.BookDao;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalBookDao;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebBookDao;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Remembers the book last read or listened to, so listening can resume with it.
 */
public class ReadConfigStore {

    /**
     * Both keys are written together by save and read together by queryLastBook; if either is
     * missing, the query fails.
     */
    private static final String KEY_LAST_BOOK_KIND = "read.last.book.kind";
    private static final String KEY_LAST_BOOK_ID = "read.last.book.id";

    /**
     * The kind tag picks the DAO in queryLastBook; any value other than local or web falls back to
     * the Book table.
     */
    private static final String KIND_BOOK = "book";
    private static final String KIND_LOCAL = "local";
    private static final String KIND_WEB = "web";

    private static final ReadConfigStore INSTANCE = new ReadConfigStore();

    private ReadConfigStore() {
    }

    public static ReadConfigStore getInstance() {
        return INSTANCE;
    }

    /**
     * Null books and blank ids are ignored, so the book saved before stays the last one.
     */
    public void save(IBook book) {
        if (book == null || StringUtils.isBlank(book.getBookId())) {
            return;
        }
        // LocalBook and WebBook are checked first; every other IBook implementation is recorded as
        // the plain book kind.
        String kind = book instanceof LocalBook ? KIND_LOCAL : book instanceof WebBook ? KIND_WEB : KIND_BOOK;
        PreferenceUtils.getInstance().putString(KEY_LAST_BOOK_KIND, kind);
        PreferenceUtils.getInstance().putString(KEY_LAST_BOOK_ID, book.getBookId());
    }

    /**
     * The last book, read from the database on an io thread and delivered on the main thread;
     * fails with NoSuchElementException when no book was saved or it is no longer stored.
     */
    public Observable<IBook> queryLastBook() {
        // fromCallable defers the preference reads and the query until subscription, so each
        // subscriber sees the values saved at that moment.
        return Observable.fromCallable(new Callable<IBook>() {
            @Override
            public IBook call() throws Exception {
                String kind = PreferenceUtils.getInstance().getString(KEY_LAST_BOOK_KIND, null);
                String bookId = PreferenceUtils.getInstance().getString(KEY_LAST_BOOK_ID, null);
                DaoSession session = DaoSessionProvider.getDaoSession();
                IBook book = null;
                // A missing DAO session, kind or id leaves book null and ends in the
                // NoSuchElementException below.
                if (session != null && kind != null && bookId != null) {
                    if (KIND_LOCAL.equals(kind)) {
                        // limit(1) with unique() yields at most one row, or null when the id is no
                        // longer in the table.
                        book = session.getLocalBookDao().queryBuilder()
                                .where(LocalBookDao.Properties.BookId.eq(bookId)).limit(1).unique();
                    } else if (KIND_WEB.equals(kind)) {
                        book = session.getWebBookDao().queryBuilder()
                                .where(WebBookDao.Properties.BookId.eq(bookId)).limit(1).unique();
                    } else {
                        book = session.getBookDao().queryBuilder()
                                .where(BookDao.Properties.BookId.eq(bookId)).limit(1).unique();
                    }
                }
                if (book == null) {
                    throw new NoSuchElementException("no last book");
                }
                return book;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
