/*
 * Deletes the stored reading progress of several books in one step, off the main thread, and
 * reports the outcome as a DTO instead of an error signal.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.delete;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.util.rx.RxVoid;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 按书籍ID删除书籍的阅读进度
 */
public class BookIdDeleter {

    /**
     * Nothing runs until subscribed; the delete then runs on the io scheduler as one query
     * matching any of the ids.
     */
    public Observable<DTO<RxVoid>> deleteByIds(final List<String> bookIds) {
        return Observable.fromCallable(new Callable<DTO<RxVoid>>() {
            @Override
            public DTO<RxVoid> call() throws Exception {
                try {
                    BookProgressRepository.getInstance().delete(bookIds);
                    return DTO.success(RxVoid.getInstance());
                } catch (Exception e) {
                    // The failure goes to ExceptionHandler and is emitted as a DTO with code 3
                    // that carries the exception, so subscribers never get onError.
                    ExceptionHandler.handle(e);
                    return new DTO<RxVoid>(3).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
