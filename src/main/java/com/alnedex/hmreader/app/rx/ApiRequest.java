package com.alnedex.hmreader.app.rx;

import com.alnedex.hmreader.common.http.HttpManager;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests to the app's own server as results: the answer as data, or errorType 1 when the
 * server can't be reached or its answer can't be read. Runs on an io thread.
 */
public class ApiRequest {

    public static <T> Observable<ApiResult<T>> get(final String path, final Map<String, String> params,
                                                   final Type type, final Object tag) {
        return Observable.fromCallable(new Callable<ApiResult<T>>() {
            @Override
            public ApiResult<T> call() throws Exception {
                ApiResult<T> result = new ApiResult<>();
                result.data = HttpManager.getInstance().get(path, params, type);
                result.tag = tag;
                return result;
            }
        }).onErrorReturn(new Function<Throwable, ApiResult<T>>() {
            @Override
            public ApiResult<T> apply(Throwable throwable) {
                ApiResult<T> result = new ApiResult<>(1);
                result.exp = throwable;
                result.tag = tag;
                return result;
            }
        }).subscribeOn(Schedulers.io());
    }
}
