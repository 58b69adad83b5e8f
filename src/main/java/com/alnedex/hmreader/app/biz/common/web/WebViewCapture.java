package com.alnedex.hmreader.app.biz.common.web;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

/**
 * Pictures of a web view's page. A view is attached while it is shown, so that its drawing is
 * kept for a picture, and detached when it goes.
 */
public class WebViewCapture {

    public static void attach(WebView webView) {
        webView.setDrawingCacheEnabled(true);
    }

    public static void detach(WebView webView) {
        webView.destroyDrawingCache();
        webView.setDrawingCacheEnabled(false);
    }

    /** The visible page drawn at the given size; null when no picture can be made. */
    public static Bitmap capture(WebView webView, int width, int height) {
        if (webView == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            webView.draw(new Canvas(bitmap));
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
