/*
 * Buys a chapter of one book before download. start posts the user, book, chapter and source to
 * the server on the IO thread and handles the answer on the main thread. Success calls
 * onPaySuccess followed by onPayResult(0). A false answer or any error shows errorTip when the
 * activity is still usable, then calls onPayResult(1). The subscription is not kept, so the
 * request runs to the end even after the activity closes.
 */
package com.alnedex.hmreader.app.biz.user.pay.chapter.buy;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.user.callback.PayCallback;
import com.alnedex.hmreader.common.http.HttpManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 下载前购买一本书的章节：向应用的服务器下单，服务器确认后为成功，否则提示出错
 */
public class ChapterBuyHelper {

    private static final String PATH_BUY_CHAPTERS = "pay/chapter/download";

    private final HMBaseActivity activity;
    private final Book book;
    private final int chapterId;
    private final String errorTip;
    private final String from;
    private final PayCallback callback;

    public ChapterBuyHelper(HMBaseActivity activity, Book book, int chapterId, String errorTip, String from,
                            PayCallback callback) {
        this.activity = activity;
        this.book = book;
        this.chapterId = chapterId;
        this.errorTip = errorTip;
        this.from = from;
        this.callback = callback;
    }

    public void start() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Map<String, String> params = new HashMap<>();
                // The user is read on the IO thread when the request runs, not when the helper is
                // made.
                params.put("userId", UserManager.getUser().userId);
                params.put("bookId", book.getBookId());
                params.put("chapterId", String.valueOf(chapterId));
                params.put("from", from);
                JsonObject answer = HttpManager.getInstance().post(PATH_BUY_CHAPTERS, params, JsonObject.class);
                // Only a code of "0" counts as bought. {"code":0} and {"code":"0"} both read as
                // "0", while {"code":"5"} or a missing code gives false. A JSON null code makes
                // getAsString throw, which lands in the error consumer.
                return answer != null && answer.has("code") && "0".equals(answer.get("code").getAsString());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bought) throws Exception {
                        if (bought) {
                            callback.onPaySuccess();
                            callback.onPayResult(0);
                        } else {
                            fail();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handle(throwable);
                        fail();
                    }
                });
    }

    private void fail() {
        // The result may arrive after the activity is gone, so the toast is shown only if
        // checkActivity accepts it, while onPayResult(1) is delivered either way.
        if (HMBaseActivity.checkActivity(activity)) {
            activity.showToast(errorTip);
        }
        callback.onPayResult(1);
    }
}
