/*
 * Removes every bookmark row of one book from the greenDAO database on an io thread and returns at
 * once, without waiting for the delete.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.local;

import com.alnedex.hmreader.app.bean.BookmarkDao;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.schedulers.Schedulers;

/**
 * 书籍目录在本机保存的数据：书签
 */
public class CatalogStore {

    /** Deletes the book's bookmarks, on a background thread. */
    public static void deleteCatalog(IBook book) {
        // The id and session are read on the caller's thread; only the delete itself is scheduled.
        final String bookId = book.getBookId();
        final DaoSession session = DaoSessionProvider.getDaoSession();
        // With no session or no book id, nothing is deleted and no error is raised.
        if (session == null || bookId == null) {
            return;
        }
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs one bulk SQL delete on bookId. Entities already loaded in the session
                    // stay attached and are not updated.
                    session.getBookmarkDao().queryBuilder().where(BookmarkDao.Properties.BookId.eq(bookId))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                } catch (Exception e) {
                    // A failure is handled here, since no caller waits for this work.
                    ExceptionHandler.handle(e);
                }
            }
        });
    }
}
