package com.alnedex.hmreader.app.biz.book.catalog2.repository.remote;

import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.BookOpener;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.JsonElement;
import com.iflytek.lab.util.rx.RxUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests of the app to its own server about books and web pages.
 */
public class BookApi {

    private static final String PATH_UPLOAD_PAGE = "book/page/upload";

    /**
     * Sends the html of a web page read as a book to the server, which learns the site from it.
     * Nobody waits for the answer; a failure is dropped.
     */
    public static void uploadPageHtml(final String url, final String html) {
        Observable.fromCallable(new Callable<JsonElement>() {
            @Override
            public JsonElement call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("url", url);
                params.put("html", html);
                return HttpManager.getInstance().post(PATH_UPLOAD_PAGE, params, JsonElement.class);
            }
        }).subscribeOn(Schedulers.io()).subscribe(RxUtils.<JsonElement>doNothong(), RxUtils.noThrow());
    }

    /** The book's details from the server for the signed-in user; recommendType says where the book was found. */
    public static Observable<ApiResult<BookDetailInfo>> getBookDetail(String bookId, String recommendType, Object logParams) {
        return BookOpener.getInstance().fetchBookDetail(UserManager.getUserModule().getUserId(), bookId, recommendType);
    }

    private static final Pattern META_CHARSET = Pattern.compile("<meta[^>]*charset\\s*=\\s*[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE);

    /**
     * Loads the html of a web page (a site's catalog or chapter page). The charset is the answer's,
     * else the page's meta tag, else UTF-8. A failure comes back as errorType 1, not as an error.
     */
    public static Observable<ApiResult<String>> queryHtml(final String url, final Map<String, String> headers) {
        return Observable.fromCallable(new Callable<ApiResult<String>>() {
            @Override
            public ApiResult<String> call() throws Exception {
                Request.Builder builder = new Request.Builder().url(url).get();
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
                try (Response response = HttpManager.getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    byte[] bytes = body.bytes();
                    MediaType type = body.contentType();
                    Charset charset = type == null ? null : type.charset();
                    if (charset == null) {
                        Matcher m = META_CHARSET.matcher(new String(bytes, 0, Math.min(bytes.length, 2048), "ISO-8859-1"));
                        charset = m.find() && Charset.isSupported(m.group(1)) ? Charset.forName(m.group(1)) : Charset.forName("UTF-8");
                    }
                    ApiResult<String> result = new ApiResult<>();
                    result.data = new String(bytes, charset);
                    return result;
                }
            }
        }).onErrorReturn(new Function<Throwable, ApiResult<String>>() {
            @Override
            public ApiResult<String> apply(Throwable throwable) {
                ApiResult<String> result = new ApiResult<>(1);
                result.exp = throwable;
                return result;
            }
        });
    }
}
