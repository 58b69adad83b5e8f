/*
 * Holds one OkHttpClient, with a 5-second connect and 10-second read timeout, and one Gson for the
 * whole process. get and post resolve the path against ConfigManager's server address, add the
 * parameters as a query or a form, and pass the request to execute. execute blocks the calling
 * thread until the answer is read and parsed as the requested type. Other code gets the same
 * client through getOkHttpClient, so these timeouts apply to its calls too. request hands
 * asynchronous work to HttpRequestBuilder, which calls get on a background thread.
 */
package com.alnedex.hmreader.common.http;

import com.alnedex.hmreader.app.UrlResolver;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 访问应用自己的服务器：地址为 ConfigManager 的服务器地址加接口路径，应答为 JSON。
 * 请求在调用线程上执行，调用方放在后台线程。
 */
public class HttpManager {

    private static final HttpManager INSTANCE = new HttpManager();

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** GET of a server path with query parameters; the answer read as the given type. */
    public <T> T get(String path, Map<String, String> params, Type type) throws IOException {
        HttpUrl url = HttpUrl.get(UrlResolver.resolve(ConfigManager.getServerUrl(), path));
        HttpUrl.Builder builder = url.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return execute(new Request.Builder().url(builder.build()).get().build(), type);
    }

    /** POST of form parameters to a server path; the answer read as the given type. */
    public <T> T post(String path, Map<String, ?> params, Type type) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // A null value is sent as an empty field, and other values go through
                // String.valueOf, so 3 becomes "3".
                form.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        String url = UrlResolver.resolve(ConfigManager.getServerUrl(), path);
        return execute(new Request.Builder().url(url).post(form.build()).build(), type);
    }

    /** Runs a request built with HttpRequestBuilder in the background, answering its callback. */
    public void request(HttpRequestBuilder request) {
        request.enqueue(this);
    }

    private <T> T execute(Request request, Type type) throws IOException {
        try (Response response = okHttpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            // Any status outside 2xx, or a missing body, becomes an IOException naming the code
            // and address, so callers handle network trouble as one exception type.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            // The whole body is read into a string while the response is still open; the
            // try-with-resources closes the response afterwards.
            String json = body.string();
            try {
                return gson.fromJson(json, type);
            } catch (JsonParseException e) {
                // Malformed JSON is rewrapped as an IOException, so callers catch a bad answer the
                // same way as a failed connection.
                throw new IOException("bad answer from " + request.url(), e);
            }
        }
    }
}
