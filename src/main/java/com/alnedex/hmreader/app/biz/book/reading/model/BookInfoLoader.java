/*
 * Queries one book's detail from the server for the current user and reports the outcome to a
 * BookDetailCallback on the main thread. load calls onStart at once, then, when the answer or a
 * failure arrives, onFinish followed by either onSuccess or onError. The returned CallHandler
 * wraps the subscription.
 */
package com.alnedex.hmreader.app.biz.book.reading.model;

import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.BookOpener;
import com.alnedex.hmreader.app.biz.book.detail.model.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 从服务器查询一本书的详情，结果交给回调
 */
public class BookInfoLoader {

    private final BookDetailCallback callback;

    private BookInfoLoader(BookDetailCallback callback) {
        this.callback = callback;
    }

    public static BookInfoLoader create(BookDetailCallback callback) {
        return new BookInfoLoader(callback);
    }

    /** Starts the query; cancelling the handler drops the answer. */
    public CallHandler load(String bookId) {
        // Called before the request is built, so the callback can show loading even if the request
        // fails right away.
        callback.onStart();
        Disposable disposable = BookOpener.getInstance().fetchBookDetail(UserManager.getUserModule().getUserId(), bookId, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<BookDetailInfo>>() {
                    @Override
                    public void accept(ApiResult<BookDetailInfo> result) {
                        callback.onFinish();
                        // A failed answer still arrives here, not in the error consumer; its
                        // errorType becomes the exception code and exp the cause.
                        if (result.success()) {
                            // the detail answer carries no discount
                            callback.onSuccess(result.data, null);
                        } else {
                            callback.onError(new IflyException(String.valueOf(result.errorType), "查询书籍信息出错", result.exp));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Thrown failures keep the same order as answers: onFinish first, then
                        // onError.
                        callback.onFinish();
                        callback.onError(IflyException.getException(throwable));
                    }
                });
        // The Disposable is kept only in this handler, so a caller that drops it can no longer
        // cancel.
        return new CallHandler(disposable);
    }
}
