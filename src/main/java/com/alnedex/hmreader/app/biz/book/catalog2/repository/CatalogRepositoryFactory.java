/*
 * Gives ContentFetcher a Repository whose fetch makes a blocking GET through the app's shared
 * OkHttp client and returns the whole body as bytes.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import com.alnedex.hmreader.app.rx.ContentFetcher;
import com.alnedex.hmreader.common.http.HttpManager;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Where the files the app downloads (such as the site rules) come from: the web, through the
 * app's http client.
 */
public class CatalogRepositoryFactory {

    public static ContentFetcher.Repository create() {
        return new ContentFetcher.Repository() {
            @Override
            public byte[] fetch(String url) throws IOException {
                Request request = new Request.Builder().url(url).get().build();
                // execute blocks the calling thread, so fetch must run off the Android main
                // thread. try-with-resources closes the response on every path.
                try (Response response = HttpManager.getInstance().getOkHttpClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx answer or a missing body becomes an IOException such as "HTTP 404"
                    // followed by the url, not an empty array.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    return body.bytes();
                }
            }
        };
    }
}
