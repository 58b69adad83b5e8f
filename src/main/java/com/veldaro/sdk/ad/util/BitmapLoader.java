/*
 * Fetches a picture over HTTP on a new thread, named ad-bitmap, for each call and decodes it with
 * BitmapFactory. It then posts exactly one callback to the main looper: onLoaded with the bitmap,
 * or onFailed.
 */
package com.veldaro.sdk.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad picture on a background thread and reports it on the main thread.
 */
public class BitmapLoader {

    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    public static void load(Context context, final String url, final Callback callback) {
        // Created on the calling thread but bound to the main looper, so callbacks reach the main
        // thread whichever thread calls load.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Timeouts are in milliseconds: 5 s to connect and 10 s between reads, so a
                    // stalled server ends in onFailed instead of holding the thread.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    try {
                        // decodeStream gives null for data that is not an image, and that null is
                        // reported through onFailed like a network error.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // Any exception, such as a malformed URL or an error status from the server,
                    // ends with a null bitmap.
                    bitmap = null;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Chosen on the main thread from the result captured above, so onLoaded is
                        // never given null.
                        if (result != null) {
                            callback.onLoaded(result);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        }, "ad-bitmap").start();
    }
}
