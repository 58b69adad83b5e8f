/*
 * Turns a Request into an OkHttp call on the client shared through HttpManager and reads the JSON
 * answer. execute runs fetch on CommonExecutor and reports to the request's callback, whose
 * generic type, found by resultType, decides what the JSON becomes. observe runs the same fetch as
 * an RxJava Observable that emits an RxResult instead of an error. fetch is the one place that
 * builds the call, checks the status and parses, so both paths fail and parse alike.
 */
package com.alnedex.hmreader.common.net;

import com.alnedex.hmreader.app.rx.RxResult;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs Requests against the app's server with the app's http client; answers are JSON.
 */
public class RequestExecutor {

    private static final RequestExecutor INSTANCE = new RequestExecutor();

    private final Gson gson = new Gson();

    public static RequestExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * In the background; the request's callback gets onStart at once, then on the main thread
     * onResponse with the answer read as the callback's type, or onFailure; then onFinish.
     */
    @SuppressWarnings("unchecked")
    public void execute(final Request request) {
        final ActionCallback<Object> callback = (ActionCallback<Object>) request.callback;
        // Without a callback the request still runs; its answer is parsed as a plain Object and
        // then dropped.
        final Type type = callback == null ? Object.class : resultType(callback);
        if (callback != null) {
            callback.onStart();
        }
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {
            @Override
            public Object run() throws Exception {
                return fetch(request, type);
            }

            @Override
            public String getTaskName() {
                return "Request " + request.url;
            }
        }, new CommonExecutor.OnExecuteCompleteListener2() {
            @Override
            public void onExecuteComplete(boolean success, Object result, Throwable throwable) {
                if (callback == null) {
                    return;
                }
                if (success) {
                    callback.onResponse(result);
                } else {
                    // Any exception from fetch, whether from the network or from parsing, reaches
                    // the callback through onFailure, wrapped by IflyException.getException;
                    // onFinish follows in both branches.
                    callback.onFailure(IflyException.getException(throwable));
                }
                callback.onFinish();
            }
        });
    }

    /**
     * The answer as an RxResult on the main thread: errorType 0 with the data, or 1 with the
     * exception when the server can't be reached or answers badly.
     */
    public <T> Observable<RxResult<T>> observe(final Request request, final Type type, final Object tag) {
        return Observable.fromCallable(new Callable<RxResult<T>>() {
            @SuppressWarnings("unchecked")
            @Override
            public RxResult<T> call() throws Exception {
                RxResult<T> result = new RxResult<>(0);
                result.data = (T) fetch(request, type);
                result.tag = tag;
                return result;
            }
        }).onErrorReturn(new Function<Throwable, RxResult<T>>() {
            @Override
            public RxResult<T> apply(Throwable throwable) {
                // An error from fetch becomes an item rather than an error signal, so a subscriber
                // gets a result with errorType 1 instead of onError.
                RxResult<T> result = new RxResult<>(1);
                result.tag = tag;
                result.setExp(throwable);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Object fetch(Request request, Type type) throws Exception {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // POST sends params as a form body, and any other method puts them in the query string.
        // Both branches use request.url as it is, so it must be an absolute address, unlike
        // HttpManager's paths.
        if ("POST".equals(request.method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            builder.url(request.url).post(form.build());
        } else {
            HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(url.build()).get();
        }
        // A positive cacheTime asks for an answer no older than that many seconds; for example, 60
        // accepts a cached answer up to a minute old. Zero or less leaves the default.
        if (request.cacheTime > 0) {
            builder.cacheControl(new CacheControl.Builder().maxAge(request.cacheTime, TimeUnit.SECONDS).build());
        }
        String json;
        try (Response response = HttpManager.getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + request.url);
            }
            json = body.string();
        }
        // Void.class means only success matters, so the answer is not parsed at all and need not
        // even be valid JSON.
        if (type == Void.class) {
            return null;
        }
        JsonElement element = new JsonParser().parse(json);
        if (request.node != null) {
            // node picks one member of the top-level object. An answer that is not an object
            // throws here, and a missing member gives null, which a converter receives as it is
            // and Gson turns into a null result.
            element = element.getAsJsonObject().get(request.node);
        }
        if (request.converter != null) {
            // The converter class is created on each fetch through its no-argument constructor.
            return request.converter.newInstance().convert(element);
        }
        return gson.fromJson(element, type);
    }

    /** The T of the callback's ActionCallback<T>; Object when the class does not name it. */
    private static Type resultType(ActionCallback<?> callback) {
        // Walks from the callback's own class up through its superclasses, checking only the
        // interfaces each class declares directly. For new ActionCallback<Book>() {...}, the
        // anonymous class declares ActionCallback<Book>, so Book is returned.
        for (Class<?> cls = callback.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Type type : cls.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ActionCallback.class) {
                    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    // A type variable or wildcard, as in a generic subclass, is skipped. If
                    // nothing else is found, the fallback Object makes Gson produce its own maps,
                    // lists, strings and numbers.
                    if (arg instanceof Class || arg instanceof ParameterizedType) {
                        return arg;
                    }
                }
            }
        }
        return Object.class;
    }
}
