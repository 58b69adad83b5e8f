/*
 * Drives a WebView that shows a search engine's result page and decides which navigations stay
 * inside it. loadSearch records the engine and the starting URL. shouldOverrideUrlLoading then
 * hands each link either to the redirect listener or to BaseWebClient, and the error and
 * page-finished callbacks report load state to an optional PageStateListener. The loadFailed field
 * is true while no error has been seen: each new load or navigation sets it, errors clear it, and
 * onPageFinished reports a failure when it is false.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter2;

import android.content.Context;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.catalog2.web.BaseWebClient;

public class WebSearchPresenter extends BaseWebClient {

    /**
     * Indexed by WebView.HitTestResult.getType(), whose constants run from 0 to 9 in this order;
     * used only for logging.
     */
    public static final String[] HIT_TEST_TYPES = new String[]{
            "UNKNOWN_TYPE",
            "ANCHOR_TYPE",
            "PHONE_TYPE",
            "GEO_TYPE",
            "EMAIL_TYPE",
            "IMAGE_TYPE",
            "IMAGE_ANCHOR_TYPE",
            "SRC_ANCHOR_TYPE",
            "SRC_IMAGE_ANCHOR_TYPE",
            "EDIT_TEXT_TYPE"
    };

    private Context context;

    private WebView webView;
    private PageStateListener stateListener;
    private RedirectListener redirectListener;

    private SearchEngine searchEngine;

    private boolean loadFailed;
    /**
     * The URL of the last loadSearch call; its host decides which Baidu links stay in the WebView.
     */
    private Uri currentUri;

    public WebSearchPresenter(Context context, WebView webView, RedirectListener redirectListener) {
        this.context = context;
        this.webView = webView;
        this.redirectListener = redirectListener;
    }

    public void setStateListener(PageStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * A blank URL is ignored and leaves the previous engine and state in place.
     */
    public void loadSearch(String searchUrl, SearchEngine searchEngine) {
        if (StringUtils.isBlank(searchUrl)) return;
        if (stateListener != null) {
            stateListener.setLoadFailed(false);
        }
        loadFailed = true;
        this.searchEngine = searchEngine;
        currentUri = Uri.parse(searchUrl);
        webView.loadUrl(searchUrl);
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (stateListener != null) {
            stateListener.setLoadFailed(false);
        }
        loadFailed = true;
        // The hit test describes the touched element and is only logged here.
        WebView.HitTestResult result = view.getHitTestResult();
        StringBuilder sb = new StringBuilder();
        if (result != null) {
            int type = result.getType();
            String typeStr = HIT_TEST_TYPES[type];
            sb.append("type=").append(typeStr)
                    .append("\n")
                    .append("extra=")
                    .append(result.getExtra());
        } else {
            sb.append("null");
        }
        Logging.d("WebPresenter", "HitTestResult: " + sb.toString());
        Logging.d("WebPresenter", "X5-HitTestResult: " + sb.toString());
        boolean ret;
        // Without an engine, or for a non-Baidu engine, every navigation goes to the redirect
        // listener, and returning true keeps the WebView on the current page.
        if (searchEngine == null || !searchEngine.isBaidu()) {
            if (redirectListener != null) {
                redirectListener.onRedirect(url);
            }
            ret = true;
        } else {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String currentHost = currentUri == null ? "" : currentUri.getHost();
            // Links to another host are left to BaseWebClient.
            if (!TextUtils.equals(host, currentHost)) {
                ret = super.shouldOverrideUrlLoading(view, url);
            } else {
                // a link on the search host without a query leaves the result list
                String wd = uri.getQueryParameter("wd");
                // The query is read from wd, or from word when wd is blank. A same-host URL with
                // wd=abc stays with BaseWebClient, while one with neither parameter is redirected.
                if (StringUtils.isBlank(StringUtils.isBlank(wd) ? uri.getQueryParameter("word") : wd)) {
                    Logging.d("WebPresenter", "尝试跳转：" + url);
                    if (redirectListener != null) {
                        redirectListener.onRedirect(url);
                    }
                    ret = true;
                } else {
                    ret = super.shouldOverrideUrlLoading(view, url);
                }
            }
        }
        return ret;
    }

    @Override
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures count; a broken subresource does not mark the page failed.
        if (request.isForMainFrame()) {
            if (stateListener != null) {
                stateListener.setLoadFailed(true);
            }
            loadFailed = false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older callback carries no request, so any error it reports marks the page failed.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (stateListener != null) {
            stateListener.setLoadFailed(true);
        }
        loadFailed = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Reports failure when an error cleared the flag since the last load or navigation, and
        // success otherwise.
        if (!loadFailed) {
            if (stateListener != null) {
                stateListener.setLoadFailed(true);
            }
        } else {
            if (stateListener != null) {
                stateListener.setLoadFailed(false);
            }
        }
    }

    public interface PageStateListener {

        void setLoadFailed(boolean loadFailed);
    }


    public interface RedirectListener {

        void onRedirect(String url);

    }
}
