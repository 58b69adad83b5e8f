/*
 * Drives a WebView: it tracks page loading, pulls the page HTML through a JavaScript bridge,
 * parses it with the loaded matcher rules and reports every state change to a PageView. Several
 * triggers query the HTML on the main extractor: DOM loaded, progress reaching 100, page finished,
 * and resource loads, which are debounced on search URLs. Its callback skips a source identical to
 * the last parsed page; otherwise it caches and parses on an I/O thread, then publishes through
 * showPage on the main thread. The matcher arrives asynchronously from a MatcherPresenter started
 * in the constructor. Until it arrives, parses receive a null matcher. A second extractor under
 * its own bridge name only forwards HTML to htmlListener.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.ProgressWebView;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.catalog2.web.BaseWebClient;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.chaptercache.HtmlCacheStore;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.book.search.parser.SearchParserHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

public class WebSearchPresenter extends BaseWebClient implements ProgressWebView.IOnReceivedPageInfoListener, DOMContentLoadedTool.DomLoadedCallback {

    /**
     * Re-queries the page HTML once the delayed message fires; holds the presenter weakly.
     */
    private static class PageHandler extends Handler {
        /**
         * Held weakly so that a message still queued for its 600 ms delay does not keep the
         * presenter alive.
         */
        private WeakReference<WebSearchPresenter> pageRef;

        PageHandler(WebSearchPresenter presenter) {
            pageRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the presenter has already been collected, the message is simply dropped.
            WebSearchPresenter presenter = pageRef.get();
            if (presenter != null) {
                presenter.queryCurrentHtml();
            }
        }
    }

    private Context context;
    private View contentView;
    /**
     * Null until MatcherPresenter delivers, and stays null if that load fails; parses read
     * whatever value it holds at that moment.
     */
    public WebMatcherWrapper matcher;
    private DOMContentLoadedTool domLoadedTool;
    private ExtractHTMLTool htmlExtractor;
    /**
     * Set from outside; results from the secondary extractor are forwarded here and are lost while
     * it is null.
     */
    public ExtractHTMLTool.HtmlSourceCallback htmlListener;
    private ExtractHTMLTool secondaryExtractor;
    private PageView viewCallback;
    /**
     * Last page published by showPage; the main extractor compares against it to skip re-parsing,
     * and it becomes null when a parse fails.
     */
    private HMWebPage page;
    /**
     * Created during field initialization, so the Handler binds to the Looper of the thread
     * constructing the presenter.
     */
    private PageHandler handler = new PageHandler(this);
    /**
     * Reset to true whenever a navigation starts and set to false by main-frame errors, so
     * onPageFinished can tell a failed load from a good one.
     */
    private boolean loadSucceeded = true;
    /**
     * Forwarded to SearchPageHelper.dispatchPageState on every showPage.
     */
    public boolean searchPage;
    private List<SearchEngine> searchEngines;
    private MatcherPresenter matcherPresenter;

    /**
     * The webView field is inherited from BaseWebClient and must be assigned before
     * initHtmlExtractors, because both extractors are built around it.
     */
    public WebSearchPresenter(Context context, WebView webView, View contentView, PageView viewCallback) {
        this.context = context;
        this.contentView = contentView;
        this.webView = webView;
        this.viewCallback = viewCallback;
        initHtmlExtractors();
        initMatcherPresenter();
        matcherPresenter.loadMatcher();
    }

    public void setSearchEngines(List<SearchEngine> searchEngines) {
        this.searchEngines = searchEngines;
    }

    /**
     * The tool is created once but installed again each time this runs, which is once per
     * onReceivedTitle.
     */
    private void installDomLoadedTool() {
        if (domLoadedTool == null) {
            domLoadedTool = new DOMContentLoadedTool();
        }
        domLoadedTool.install(webView, this);
    }

    @Override
    public void onDomLoaded(WebView view) {
        Logging.d("WebSearchResultClient", "onWebViewDomLoaded->queryHtmlTest");
        htmlExtractor.queryHtml(view.getUrl());
    }

    private void initHtmlExtractors() {
        if (htmlExtractor == null) {
            htmlExtractor = new ExtractHTMLTool(webView, "HM_HtmlBridge", new ExtractHTMLTool.HtmlSourceCallback() {
                @Override
                public void onSourceReceived(String html, String url) {
                    // Results without a URL are ignored entirely.
                    if (url != null) {
                        HMWebPage page = WebSearchPresenter.this.page;
                        if (page != null) {
                            String pageUrl = page.mUrl;
                            String currentHtml = page.mHtml;
                            // For example, if the last page was url U with html H, receiving (U,
                            // H) again returns here. Receiving (U, H2) falls through and parses
                            // again.
                            if (TextUtils.equals(html, currentHtml)
                                    && TextUtils.equals(url, pageUrl)) {
                                Logging.d("WebSearchResultClient", "URL和HTML都相同，无需重新解析");
                                return;
                            }
                            if (!TextUtils.equals(html, currentHtml)) {
                                Logging.e("jsmith", "HTML发生变化");
                            }
                        }
                        if (viewCallback != null) {
                            // The error flag sent is whether the URL is a search URL.
                            viewCallback.onErrorChanged(SearchParserHelper.isSearchUrl(url));
                        }
                        parseAndSavePage(matcher, url, html);
                    }
                }
            });
        }

        if (secondaryExtractor == null) {
            secondaryExtractor = new ExtractHTMLTool(webView,"HM_HtmlBridge2", new ExtractHTMLTool.HtmlSourceCallback() {
                @Override
                public void onSourceReceived(String html, String url) {

                    if(htmlListener!=null){
                        htmlListener.onSourceReceived(html,url);
                    }

                }
            });
        }
    }

    public void queryCurrentHtml() {
        if (htmlExtractor != null) {
            htmlExtractor.queryHtml(webView.getUrl());
        }
    }

    /**
     * HTML fetched this way goes only to htmlListener and is never parsed or cached here.
     */
    public void queryBackupHtml(){
        secondaryExtractor.queryHtml(webView.getUrl());
    }

    /**
     * The title is reported as null because loadUrl only starts an asynchronous load. Setting
     * loadSucceeded to true means onPageFinished treats the load as good unless an error arrives
     * first.
     */
    public void loadPage(String url) {
        webView.loadUrl(url);
        if (viewCallback != null) {
            viewCallback.onUrlAndHtmlUpdated(url, null);
        }
        if (viewCallback != null) {
            viewCallback.onLoadingChanged(false);
        }
        loadSucceeded = true;
    }

    public void goBack() {
        webView.goBack();
        if (viewCallback != null) {
            viewCallback.onBackAvailable(webView != null && webView.canGoBack());
            viewCallback.onLoadingChanged(false);
        }
    }

    public void reloadPage() {
        webView.reload();
        if (viewCallback != null) {
            viewCallback.onLoadingChanged(false);
        }
        loadSucceeded = true;
    }

    /**
     * Saves non-blank HTML to the cache, then parses even blank HTML. Any Throwable, including one
     * from the cache, becomes a DTO built with code 3, so the stream's own error path is only a
     * fallback.
     */
    private void parseAndSavePage(final WebMatcherWrapper matcher, final String url, final String html) {

        Observable.create(new ObservableOnSubscribe<DTO<HMWebPage>>() {
            @Override
                public void subscribe(ObservableEmitter<DTO<HMWebPage>> emitter) throws Exception {
                try {
                    if (StringUtils.isNotBlank(html)) {
                        HtmlCacheStore.getInstance().saveHtml(url, html);
                    }
                    HMWebPage page =  HMWebPage.parse(matcher,url,html);
                    RxUtils.onNextAndComplete(emitter, DTO.success(page));
                }catch (Throwable e){
                    RxUtils.onNextAndComplete(emitter,new DTO<HMWebPage>(3));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<HMWebPage>>() {
            @Override
            public void accept(DTO<HMWebPage> dto) throws Exception {
                showPage(dto.data);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showPage(null);
            }
        });

    }

    /**
     * A null page is stored as well, which turns off the duplicate check, so the next source
     * received is always parsed.
     */
    private void showPage(HMWebPage page) {
        this.page = page;
        if (viewCallback != null) {
            SearchPageHelper.dispatchPageState(searchPage, this.page, searchEngines, viewCallback);
            viewCallback.onBackAvailable(webView != null && webView.canGoBack());
            viewCallback.onPageParsed(this.page);
        }
    }

    private void initMatcherPresenter() {
        if (matcherPresenter == null) {
            matcherPresenter = new MatcherPresenter();
            matcherPresenter.attachView(new MatcherPresenter.MatcherView() {
                @Override
                public void onMatcherLoaded(WebMatcherWrapper matcher) {
                    // Replaces the matcher with null when loading failed.
                    WebSearchPresenter.this.matcher = matcher;
                }
            });
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        final String currentUrl = webView.getUrl();

        if (viewCallback != null) {
            String currentTitle = webView.getTitle();
            viewCallback.onUrlAndHtmlUpdated(currentUrl, currentTitle);
        }

        // Each resource load on a search URL cancels the pending message and schedules a new one.
        // With loads at 0, 200 and 500 ms, one query runs at about 1100 ms.
        if (SearchParserHelper.isSearchUrl(currentUrl)) {
            // Debounce HTML extraction while the page keeps loading resources
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, 600L);
        } else {

            viewCallback.onErrorChanged(false);
            //这里是防止重复解析
            if (page != null && !TextUtils.equals(page.mUrl,currentUrl)){
                Logging.d("WebSearchResultClient", "onLoadResource->queryHtmlTest");
                htmlExtractor.queryHtml(currentUrl);
            }

        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures mark the load as failed; errors on images or scripts are
        // ignored.
        if (request.isForMainFrame()) {
            if (viewCallback != null) {
                viewCallback.onLoadingChanged(true);
            }
            loadSucceeded = false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (viewCallback != null) {
            viewCallback.onLoadingChanged(true);
        }
        loadSucceeded = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logging.d("WebSearchResultClient", "shouldOverrideUrlLoading: " + url);
        boolean success = true;

        // A URL handled by interceptUrl returns true and leaves loading state untouched; otherwise
        // the superclass decides.
        if (!interceptUrl(view, url)) {
            if (viewCallback != null) {
                viewCallback.onLoadingChanged(false);
            }
            loadSucceeded = true;
            success = super.shouldOverrideUrlLoading(view, url);
        }
        return success;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        Logging.d("WebSearchResultClient", "onPageFinished: " + loadSucceeded);
        // The error state stays set, and no HTML is queried for a failed page.
        if (!loadSucceeded) {
            if (viewCallback != null) {
                viewCallback.onLoadingChanged(true);
            }
        } else {
            if (viewCallback != null) {
                viewCallback.onLoadingChanged(false);
            }

            Logging.d("WebSearchResultClient", "onPageFinished->queryHtmlTest");
            htmlExtractor.queryHtml(url);

            // Runs through Dispatch, so the back-button state is read on the UI thread.
            Dispatch.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (viewCallback != null) {
                        viewCallback.onSearchResultsReady();
                        viewCallback.onBackAvailable(webView != null && webView.canGoBack());
                    }
                }
            });

            // searchEngines may still be null if setSearchEngines has not been called.
            boolean isSearchPage = SearchEngine.isSearchResult(url, searchEngines);
            if (viewCallback != null) {
                viewCallback.onSearchPageChecked(url, isSearchPage);
            }
        }
        // Switches automatic image loading back on after any finished page if it was off.
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    public HMWebPage getPage() {
        return page;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (viewCallback != null) {
            String url = view.getUrl();
            viewCallback.onUrlAndHtmlUpdated(url, title);
        }
        // Each page title triggers a fresh DOM-loaded hook, which later queries the HTML through
        // onDomLoaded.
        installDomLoadedTool();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Intermediate progress values are ignored; only full progress queries the HTML.
        if (newProgress == 100) {
            Logging.d("WebSearchResultClient", "onProgressChanged->queryHtmlTest");
            htmlExtractor.queryHtml(view.getUrl());
        }
    }

    @Override
    protected View getContentView() {
        return contentView;
    }

    public interface PageView {

        void onErrorChanged(boolean error);


        void onSearchResultsReady();

        void onPageParsed(HMWebPage page);

        void onUrlAndHtmlUpdated(String url, String title);

        void onSearchPageChecked(String url, boolean searchPage);

        void onBackAvailable(boolean backAvailable);

        void onStateChanged(boolean searchPage, boolean isBookPage, boolean isApkPage);

        /**
         * The flag means error: true shows the failed-load state, and false clears it.
         */
        void onLoadingChanged(boolean error);
    }

}
