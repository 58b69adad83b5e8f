/*
 * Tells the server which shelf books to delete, off the main thread, and reports the outcome
 * through an optional callback on the main thread. submit copies the caller's map and adds the
 * current user's id. It calls onStart at once, then posts on an io thread. On the main thread,
 * onResponse(true) or onFailure follows, and onFinish runs after either one through doFinally.
 */
package com.alnedex.hmreader.app.biz.shelf.task;

import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.common.http.HttpManager;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 把从书架删除的书城书籍告诉服务器（参数 bookIds，逗号分隔；另带当前用户的 userId）
 */
public class BookIdsRequest {

    private static final String PATH_DELETE = "shelf/delete";

    private final ActionCallback<Boolean> callback;

    /** @param callback told on the main thread how the request went; may be null */
    public BookIdsRequest(ActionCallback<Boolean> callback) {
        this.callback = callback;
    }

    public void submit(Map<String, Object> bookIds) {
        // Copying leaves the caller's map unchanged when userId is added. A "userId" key already
        // in bookIds is overwritten.
        final Map<String, Object> params = new HashMap<>(bookIds);
        params.put("userId", UserManager.getInstance().getUserId());
        if (callback != null) {
            // onStart runs on the calling thread, before the request is subscribed.
            callback.onStart();
        }
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The response is parsed as Object and discarded. Any exception thrown here
                // reaches the error consumer and becomes onFailure.
                HttpManager.getInstance().post(PATH_DELETE, params, Object.class);
                // The only value ever delivered to onResponse is true.
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    // Because doFinally sits after observeOn, onFinish runs on the main thread,
                    // after onResponse/completion or after onFailure.
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean done) {
                        if (callback != null) {
                            callback.onResponse(done);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (callback != null) {
                            // The throwable passes through IflyException.getException before the
                            // callback sees it.
                            callback.onFailure(IflyException.getException(e));
                        }
                    }
                });
    }
}
