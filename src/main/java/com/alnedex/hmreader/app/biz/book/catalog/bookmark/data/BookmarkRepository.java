/*
 * A single shared instance reads and writes bookmarks through the app's DAO session. The add and
 * delete operations are deferred Observables that run on the io scheduler when subscribed. The two
 * queries run synchronously on the caller's thread, so callers must keep them off the main thread,
 * as BookmarkPresenter does.
 */
package com.alnedex.hmreader.app.biz.book.catalog.bookmark.data;

import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.BookmarkDao;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.rx.RxVoid;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 书签的存取，在 io 线程上读写数据库
 */
public class BookmarkRepository {

    private static final BookmarkRepository INSTANCE = new BookmarkRepository();

    public static BookmarkRepository getInstance() {
        return INSTANCE;
    }

    /** Stores the bookmark with the time it is added. */
    public Observable<RxVoid> addBookmark(final Bookmark bookmark) {
        // fromCallable defers the work, so nothing is inserted until the Observable is subscribed.
        // Each subscription inserts again.
        return Observable.fromCallable(new Callable<RxVoid>() {
            @Override
            public RxVoid call() throws Exception {
                // The time is set inside the callable, at the moment of the insert. It overwrites
                // any add time the caller had set, and uses server time rather than the device
                // clock.
                bookmark.setAddTime(DateTimeUtil.getServerTime());
                dao().insert(bookmark);
                return RxVoid.getInstance();
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Deletes the book's bookmarks in the chapter whose offset lies in [start, end). */
    public Observable<RxVoid> deleteBookmarks(final String bookId, final int chapterIndex, final int start, final int end) {
        return Observable.fromCallable(new Callable<RxVoid>() {
            @Override
            public RxVoid call() throws Exception {
                // The offset range is half-open. For example, a page covering 0–500 deletes
                // offsets 0 through 499, while a bookmark at 500 belongs to the next page.
                dao().queryBuilder().where(BookmarkDao.Properties.BookId.eq(bookId),
                        BookmarkDao.Properties.ChapterIndex.eq(chapterIndex),
                        BookmarkDao.Properties.Offset.ge(start),
                        BookmarkDao.Properties.Offset.lt(end))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                return RxVoid.getInstance();
            }
        }).subscribeOn(Schedulers.io());
    }

    /** The book's bookmarks in one chapter, in offset order; on the calling thread. */
    public List<Bookmark> queryBookmarks(String bookId, int chapterIndex) {
        // Synchronous. Calling this on the main thread blocks it for the length of the database
        // read.
        return dao().queryBuilder().where(BookmarkDao.Properties.BookId.eq(bookId),
                BookmarkDao.Properties.ChapterIndex.eq(chapterIndex))
                .orderAsc(BookmarkDao.Properties.Offset).list();
    }

    /** All the book's bookmarks, newest first; on the calling thread. */
    public List<Bookmark> queryBookmarks(String bookId) {
        // Sorted by add time, newest first, which is the order BookmarkPresenter shows.
        return dao().queryBuilder().where(BookmarkDao.Properties.BookId.eq(bookId))
                .orderDesc(BookmarkDao.Properties.AddTime).list();
    }

    /**
     * The DAO is fetched from the provider on every call rather than kept in a field.
     */
    private static BookmarkDao dao() {
        return DaoSessionProvider.getDaoSession().getBookmarkDao();
    }
}
