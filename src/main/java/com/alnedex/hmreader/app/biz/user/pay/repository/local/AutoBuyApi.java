/*
 * Reads and deletes per-book auto-buy settings stored through greenDAO, each as an Observable
 * whose database work runs on the IO scheduler when subscribed. A missing row never fails a read,
 * and deletes report failure in the emitted DTO rather than through onError.
 */
package com.alnedex.hmreader.app.biz.user.pay.repository.local;

import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.AutoBuyInfoDao;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.util.rx.RxVoid;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 自动购买下一章的设置，按书籍ID存放在本机
 */
public class AutoBuyApi {

    private static final AutoBuyApi INSTANCE = new AutoBuyApi();

    public static AutoBuyApi getInstance() {
        return INSTANCE;
    }

    /** The book's auto-buy setting; off when none is kept. */
    public Observable<AutoBuyInfo> getAutoBuyInfo(final String bookId) {
        return Observable.fromCallable(new Callable<AutoBuyInfo>() {
            @Override
            public AutoBuyInfo call() throws Exception {
                // limit(1) keeps unique() from throwing when more than one row has this book id;
                // the first match is used.
                AutoBuyInfo info = DaoSessionProvider.getDaoSession().getAutoBuyInfoDao().queryBuilder()
                        .where(AutoBuyInfoDao.Properties.BookId.eq(bookId)).limit(1).unique();
                // The default object is built in memory only and is not saved, so each call
                // without a row returns a fresh setting that is off.
                return info != null ? info : new AutoBuyInfo(null, bookId, false);
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<DTO<RxVoid>> deleteAutoBuy(final String bookId) {
        return Observable.fromCallable(new Callable<DTO<RxVoid>>() {
            @Override
            public DTO<RxVoid> call() throws Exception {
                try {
                    // Removes every row with this book id, and no match is not an error. Entities
                    // already loaded in the session stay attached. Any exception is returned as a
                    // DTO with code 3 that carries the exception.
                    DaoSessionProvider.getDaoSession().getAutoBuyInfoDao().queryBuilder()
                            .where(AutoBuyInfoDao.Properties.BookId.eq(bookId))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                    return DTO.success(RxVoid.getInstance());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return new DTO<RxVoid>(3).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
