package com.alnedex.hmreader.app.biz.common.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.common.presenter.JSInterface;
import com.iflytek.lab.widget.ProgressWebView;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshBase;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An H5 page: title bar with back, a web view that is refreshed by pulling it down, and an error
 * view that loads the page again when tapped. ReceiverBrowserFragment fills the view fields and
 * the arguments, then calls setView.
 */
public class BrowserFragment extends BaseFragment2 {

    /** Name under which the page's scripts reach the object given to setJsBridge. */
    public static final String JS_BRIDGE_NAME = "android";

    ViewGroup titleBar;
    View btnBack;
    TextView titleView;
    PullToRefreshProgressWebView swipeRefreshLayout;
    String statisticsPageName;
    String title;
    String url;
    boolean showToolBar = true;
    BookRecommendation bookRecommendation;
    String id;

    private WebView webView;
    private View errorView;
    private Object jsBridge;
    /** Whether jsBridge was made here for the current web view rather than given by the host. */
    private boolean ownJsBridge;
    private View.OnTouchListener onTouchListener;
    /**
     * Areas of the page, in dp, that scroll sideways and so take touches from pull-to-refresh;
     * reported from the page's script thread.
     */
    private final List<Rect> horizontalScrollRects = new CopyOnWriteArrayList<>();
    private boolean eventInterceptByViewPager;

    public static BrowserFragment newInstance(String url, Bundle bundle) {
        return newInstance(null, url, bundle);
    }

    public static BrowserFragment newInstance(String title, String url, Bundle bundle) {
        return newInstance(title, url, null, null, bundle);
    }

    /** The title bar shows only with a title; bundle (e.g. the log bundle) goes into the arguments. */
    public static BrowserFragment newInstance(String title, String url, String id, String statistics, Bundle bundle) {
        Bundle args = new Bundle();
        if (bundle != null) {
            args.putAll(bundle);
        }
        args.putString("title", title);
        args.putString("url", url);
        args.putString("id", id);
        args.putString("statistics", statistics);
        args.putBoolean("show_toolbar", !TextUtils.isEmpty(title));
        BrowserFragment fragment = new ReceiverBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setView() {
        if (titleBar != null) {
            titleBar.setVisibility(showToolBar ? View.VISIBLE : View.GONE);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
        errorView = getView().findViewById(R.id.error);
        webView = swipeRefreshLayout.getRefreshableView();
        initWebView();
        swipeRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ProgressWebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The new page reports its own sideways-scrolling areas.
                horizontalScrollRects.clear();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showError(true);
            }
        });
        if (jsBridge == null && getActivity() instanceof HMBaseActivity) {
            // the pages' own bridge, unless the host gives one
            jsBridge = createJsInterface((HMBaseActivity) getActivity());
            ownJsBridge = true;
        }
        if (jsBridge != null) {
            webView.addJavascriptInterface(jsBridge, JS_BRIDGE_NAME);
        }
        if (onTouchListener != null) {
            webView.setOnTouchListener(onTouchListener);
        }
    }

    private JSInterface createJsInterface(final HMBaseActivity activity) {
        JSInterface bridge = new JSInterface(activity, webView);
        bridge.setBookRecommendation(bookRecommendation);
        bridge.setAppendHorizontalScrollListener(new JSInterface.AppendHorizontalScrollListener() {
            @Override
            public void appendHorizontalScrollRect(Rect rect) {
                BrowserFragment.this.appendHorizontalScrollRect(rect);
            }
        });
        bridge.setOpenDetailActivityListener(new JSInterface.OpenDetailActivityListener() {
            @Override
            public void onOpenDetailActivity(String bookId) {
                BookDetailActivity.start(activity, bookId, getLogBundle());
            }
        });
        return bridge;
    }

    private void showError(boolean show) {
        if (errorView != null) {
            errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Loads the page again: the one shown, or the first one when none loaded yet. */
    public void refresh() {
        if (webView == null) {
            return;
        }
        showError(false);
        if (webView.getUrl() != null) {
            webView.reload();
        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void clickError() {
        refresh();
    }

    /** Back within the page's history, else closes the screen. */
    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The user signed in: the page is loaded again to show the account. */
    public void loginSuccess() {
        refresh();
    }

    /** A download started from the page has finished. */
    public void reportDownloadSuccessEvent(Intent intent) {
        HashMap<String, String> data = new HashMap<>();
        BaseStatistics.putBundleParams(intent.getExtras(), data);
        data.put("d_path", getPagePath());
        BaseStatistics.report("EVENT_DOWNLOAD_SUCCESS", data);
    }

    /** An app was installed while the page was open; the intent's data is "package:<name>". */
    public void reportInstallSuccessEvent(Intent intent) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_pkg", intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null);
        data.put("d_path", getPagePath());
        BaseStatistics.report("EVENT_INSTALL_SUCCESS", data);
    }

    public WebView getWebView() {
        return webView;
    }

    /** The object's methods marked @JavascriptInterface are reached by the page's scripts. */
    @SuppressLint("JavascriptInterface")
    public void setJsBridge(Object bridge) {
        jsBridge = bridge;
        ownJsBridge = false;
        if (webView != null && bridge != null) {
            webView.addJavascriptInterface(bridge, JS_BRIDGE_NAME);
        }
    }

    /** Touches on the web view go to this listener first, also when set before the view exists. */
    public void setOnTouchListener(View.OnTouchListener listener) {
        onTouchListener = listener;
        if (webView != null) {
            webView.setOnTouchListener(listener);
        }
    }

    public PullToRefreshProgressWebView getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /** The page reports an area, in dp from its top left, that scrolls sideways (e.g. a banner). */
    public void appendHorizontalScrollRect(Rect rect) {
        horizontalScrollRects.add(rect);
    }

    /**
     * Whether the point, in dp of the page, lies in an area that scrolls sideways. The areas are
     * bands across the page, so only y decides; hosts pass 0 for x.
     */
    public boolean isPositionInHorizontalScrollRect(int x, float y) {
        for (Rect rect : horizontalScrollRects) {
            if (y >= rect.top && y <= rect.bottom) {
                return true;
            }
        }
        return false;
    }

    public void setEventInterceptByViewPager(boolean intercept) {
        eventInterceptByViewPager = intercept;
    }

    public boolean isEventInterceptByViewPager() {
        return eventInterceptByViewPager;
    }

    @Override
    protected String getStatisticsPageName() {
        return statisticsPageName;
    }

    @Override
    public String getStatisticsPageTitle() {
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (ownJsBridge) {
            jsBridge = null;
            ownJsBridge = false;
        }
        errorView = null;
        super.onDestroyView();
    }
}
