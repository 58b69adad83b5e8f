package com.alnedex.hmreader.common.http;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A GET request whose JSON answer is read as the type the callback takes; HttpManager.request runs
 * it. For example newRequest().url(url).callback(new ActionCallback&lt;AppAdConfigs&gt;() {...}).
 */
public class HttpRequestBuilder {

    private static final HttpRequestBuilder INSTANCE = new HttpRequestBuilder();

    private String url;
    private ActionCallback<?> callback;

    public static HttpRequestBuilder getInstance() {
        return INSTANCE;
    }

    public HttpRequestBuilder newRequest() {
        return new HttpRequestBuilder();
    }

    /** An absolute address, or a path on the app's own server. */
    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder callback(ActionCallback<?> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * onStart at once, then on the main thread onResponse with the answer, or onFailure when the
     * server does not answer or the answer is unusable; then onFinish.
     */
    @SuppressWarnings("unchecked")
    void enqueue(final HttpManager manager) {
        final String requestUrl = url;
        final ActionCallback<Object> cb = (ActionCallback<Object>) callback;
        final Type type = resultType(cb);
        cb.onStart();
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {
            @Override
            public Object run() throws Exception {
                return manager.get(requestUrl, null, type);
            }

            @Override
            public String getTaskName() {
                return "HttpRequest " + requestUrl;
            }
        }, new CommonExecutor.OnExecuteCompleteListener2() {
            @Override
            public void onExecuteComplete(boolean success, Object result, Throwable throwable) {
                if (success) {
                    cb.onResponse(result);
                } else {
                    cb.onFailure(IflyException.getException(throwable));
                }
                cb.onFinish();
            }
        });
    }

    /** The T of the callback's ActionCallback<T>; Object when the class does not name it. */
    private static Type resultType(ActionCallback<?> callback) {
        for (Class<?> cls = callback.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Type type : cls.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ActionCallback.class) {
                    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (arg instanceof Class || arg instanceof ParameterizedType) {
                        return arg;
                    }
                }
            }
        }
        return Object.class;
    }
}
