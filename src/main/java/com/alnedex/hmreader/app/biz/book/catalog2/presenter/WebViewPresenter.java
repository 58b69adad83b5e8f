/*
 * Acts as the WebView's client and download listener for a catalog page. An http link to any
 * address other than the catalog URL is handed to the callback as a chapter, and the WebView does
 * not load it. Each finished page ends the pull-down refresh. release drops the callback, so
 * nothing is reported after that.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnedex.hmreader.app.bean.WebBook;
import com.iflytek.lab.util.StringUtils;

/**
 * 网页目录的网页浏览：点到目录以外的网页（章节）时交给界面打开，不在这里浏览；不下载文件
 */
public class WebViewPresenter extends WebViewClient implements DownloadListener {

    public interface Callback {
        /** 网页加载完，下拉刷新结束 */
        void onPullDownComplete();

        /** 点了一章 */
        void onChapterSelected(String chapterUrl);
    }

    private WebBook book;
    private Callback callback;

    /**
     * Only the book is kept; the activity and the web view are not stored.
     */
    public WebViewPresenter(Activity activity, WebView webView, WebBook book) {
        this.book = book;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void release() {
        callback = null;
    }

    /** A link away from the catalog page is a chapter and opens in the reader. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the WebView's own load. A tap on a chapter link goes to the
        // reader, while the catalog URL itself, non-http schemes, or any link with no callback set
        // return false and load in place.
        if (callback != null && StringUtils.isHttpUrl(url) && book != null && !url.equals(book.getCatalogUrl())) {
            callback.onChapterSelected(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Fires for every finished page, including a reload of the catalog, and each one ends the
        // refresh.
        if (callback != null) {
            callback.onPullDownComplete();
        }
    }

    /** Files linked from a catalog page are not downloaded. */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }
}
