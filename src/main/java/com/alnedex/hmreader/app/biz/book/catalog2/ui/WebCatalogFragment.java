/*
 * Shows a web book's catalog page in an embedded WebView inside a pull-to-refresh wrapper whose
 * pull gesture is turned off. newInstance copies the log bundle into the arguments, while book and
 * readMode are held only in fields. onViewCreated builds the WebView once, or moves the existing
 * one into the new layout, then loads the book's catalog URL. WebViewPresenter serves as
 * WebViewClient and download listener and reports chapter picks, which openChapter sends to
 * reading or listening according to readMode. Back presses step back through WebView history
 * first, and onDestroy detaches and releases the WebView and presenter.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.ui;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.widget.ProgressWebView;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshBase;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.WebViewPresenter;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.web.WebViewCapture;

/**
 * 网络小说目录
 */
public class WebCatalogFragment extends BaseWebFragment {

    private MutableContextWrapper contextWrapper;
    private PullToRefreshProgressWebView refreshView;
    private ProgressWebView webView;
    private WebViewPresenter webPresenter;
    private WebBook book;
    private ViewGroup container;
    /**
     * True opens a picked chapter for reading, false for listening.
     */
    private boolean readMode;

    public static WebCatalogFragment newInstance(Bundle logBundle, WebBook book, boolean readMode) {
        WebCatalogFragment webCatalogFragment = new WebCatalogFragment();
        Bundle bundle = new Bundle();
        if (logBundle != null) {
            bundle.putAll(logBundle);
        }
        webCatalogFragment.setArguments(bundle);
        // Neither field is saved in the arguments; when book is null, onViewCreated loads no page.
        webCatalogFragment.book = book;
        webCatalogFragment.readMode = readMode;
        return webCatalogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_catalog, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initWebView, which adds the refresh view to it.
        container = view.findViewById(R.id.web_catalog_layout);
        initWebView();
        // With no book the view is still built, but no page is loaded and no skin is applied.
        if (book != null) {
            String url = book.getCatalogUrl();
            webView.loadUrl(url);
            SkinManager.getInstance().applySkin(view, true);
        }
    }

    @Override
    public void refreshContent() {
        //no-op
    }

    private void initWebView() {
        // The WebView outlives each fragment view and is cleared only in onDestroy, so a recreated
        // view reuses it through the else branch.
        if (webView == null) {
            Context context = getContext();
            refreshView = new PullToRefreshProgressWebView(context);
            refreshView.setPullRefreshEnabled(false);
            webView = refreshView.getRefreshableView();
            WebViewCapture.attach(webView);
            // The presenter gets the activity, the WebView and the book; its callback below
            // carries chapter picks back to this fragment.
            webPresenter = new WebViewPresenter(getActivity(), webView, book);
            webPresenter.setCallback(new WebViewPresenter.Callback() {
                @Override
                public void onPullDownComplete() {
                    refreshView.onPullDownRefreshComplete();
                }

                @Override
                public void onChapterSelected(String chapterUrl) {
                    openChapter(chapterUrl);
                }
            });
            // The presenter takes over page navigation and download requests for the WebView.
            webView.setWebViewClient(webPresenter);
            webView.setDownloadListener(webPresenter);
            container.addView(refreshView);
            refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ProgressWebView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
                    // Guards against a reload arriving after onDestroy has cleared webView.
                    if (webView != null) {
                        webView.reload();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {

                }
            });
        } else {
            // An Android view can have only one parent and addView throws if it already has one,
            // so the wrapper leaves the old layout first.
            ViewGroup oldParent = (ViewGroup) refreshView.getParent();
            if (oldParent != null) {
                oldParent.removeView(refreshView);
            }
            container.addView(refreshView);
        }
    }

    private void openChapter(String chapterUrl) {
        if (readMode) {
            BookReadListenActivity.readWebBookFromCatalog(getContext(), book, chapterUrl, getLogBundle());
        } else {
            BookReadListenActivity.listenWebBookFromCatalog(getContext(), book, chapterUrl, getLogBundle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Capture is detached before the reference is dropped.
        if (webView != null) {
            WebViewCapture.detach(webView);
            webView = null;
        }
        if (webPresenter != null) {
            webPresenter.release();
            webPresenter = null;
        }
        if (contextWrapper != null) {
            // Points the wrapper back at the application context before dropping it.
            contextWrapper.setBaseContext(HMApp.getApp().getApplicationContext());
            contextWrapper = null;
        }

    }

    @Override
    public boolean handleBackEvent() {
        // Returns true only when the WebView had a page to go back to; otherwise the caller
        // handles the back press.
        boolean intercepted = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            intercepted = true;
        }
        return intercepted;
    }
}
