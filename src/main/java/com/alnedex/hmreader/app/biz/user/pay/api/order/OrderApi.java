/*
 * Wraps the chapter-order POST to the app's server in an Observable that runs on the IO scheduler
 * and emits exactly one ApiResult. The caller's tag is copied onto the result on both paths, so a
 * subscriber can match the reply to its request. No observeOn is applied, so results arrive on the
 * IO thread unless the caller switches threads.
 */
package com.alnedex.hmreader.app.biz.user.pay.api.order;

import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.http.HttpManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 用余额订购章节，由应用的服务器记账
 */
public class OrderApi {

    private static final String PATH_BUY_CHAPTER = "order/chapter";

    /**
     * Orders count chapters from chapterId on. A failure comes back as errorType 1, not as an error.
     */
    public static Observable<ApiResult<OrderChapterInfo>> buyChapter(String userId, String bookId, String chapterId,
                                                                     int count, int payType, final Object tag) {
        // The map is built when buyChapter is called, not when the Observable is subscribed, and
        // every subscription posts this same map; count and payType are sent as decimal strings.
        final Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("bookId", bookId);
        params.put("chapterId", chapterId);
        params.put("count", String.valueOf(count));
        params.put("payType", String.valueOf(payType));
        return Observable.fromCallable(new Callable<ApiResult<OrderChapterInfo>>() {
            @Override
            public ApiResult<OrderChapterInfo> call() throws Exception {
                ApiResult<OrderChapterInfo> result = new ApiResult<>(0);
                result.data = HttpManager.getInstance().post(PATH_BUY_CHAPTER, params, OrderChapterInfo.class);
                result.tag = tag;
                return result;
            }
        }).onErrorReturn(new Function<Throwable, ApiResult<OrderChapterInfo>>() {
            @Override
            public ApiResult<OrderChapterInfo> apply(Throwable throwable) {
                // Any exception from the post, including network and parsing errors, becomes this
                // result with the throwable attached, so a subscriber's onError is not reached.
                ApiResult<OrderChapterInfo> result = new ApiResult<>(1);
                result.tag = tag;
                result.setExp(throwable);
                return result;
            }
        }).subscribeOn(Schedulers.io());
    }
}
