package com.alnedex.hmreader.app.biz.book.catalog2.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.lab.util.StringUtils;

/**
 * Web view client of the app's browsers: web pages load in the view, other addresses (app
 * links, phone numbers) and downloads go to the system.
 */
public class BaseWebClient extends WebViewClient implements DownloadListener {

    protected WebView webView;

    /** The context used to start other apps. */
    protected Context getContext() {
        return webView == null ? null : webView.getContext();
    }

    /** The view whose window holds the soft keyboard while a page is typed in. */
    protected View getContentView() {
        return webView;
    }

    /** True when the address is not a web page and was handed to the system. */
    protected boolean interceptUrl(WebView view, String url) {
        if (StringUtils.isBlank(url) || StringUtils.isHttpUrl(url)) {
            return false;
        }
        openOutside(url);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return interceptUrl(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        View contentView = getContentView();
        Context context = getContext();
        if (contentView != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        openOutside(url);
    }

    private void openOutside(String url) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app takes the address: the page stays as it is
        }
    }
}
