/*
 * Runs a book search for a keyword inside an embedded WebView. SearchEnginePresenter resolves the
 * keyword, hot-words type and scope into a search URL. WebSearchPresenter, acting as the WebView's
 * client, then loads that URL and reports redirects and load failures. A redirect opens the
 * reading screen and is tracked. Failure and success switch the state view between states 2 and 3.
 * performSearch() ties these together and needs both the engine presenter and the scroll layout to
 * exist first.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.dragscroll.ScrollableLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.stat.BookSearchTracker;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.search.presenter2.SearchEnginePresenter;
import com.alnedex.hmreader.app.biz.book.search.presenter2.WebSearchPresenter;
import com.alnedex.hmreader.app.biz.common.web.WebViewCapture;

public class WebSearchFragment2 extends BaseWebSearchFragment {

    private String keyword;
    private int hotWordsType;
    private int scope;

    private ScrollableLayout scrollLayout;
    private WebView webView;
    private WebSearchPresenter searchPresenter;
    private SearchEnginePresenter enginePresenter;

    /**
     * Copies the caller's bundle into a new Bundle, so the caller's own instance is not modified.
     * The path is stored only when non-null. The keyword, hot-words type and scope are always
     * stored.
     */
    public static final WebSearchFragment2 newInstance(String keyword, int hotWordsType, int scope, Bundle bundle, String path) {
        Bundle args;
        if (bundle != null) {
            args = new Bundle(bundle);
        } else {
            args = new Bundle();
        }
        if (path != null) {
            args.putString("path", path);
        }
        args.putInt("hotWordsType", hotWordsType);
        args.putString("keyword", keyword);
        args.putInt("scope", scope);
        WebSearchFragment2 fragment = new WebSearchFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_book_web_list2, container, false);
    }

    @Override
    public void onViewCreated(View editView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(editView, savedInstanceState);

        // Creates the engine presenter before performSearch() at the end of this method uses it.
        // Its URL callback reaches searchPresenter, which is assigned further down but before any
        // search starts.
        ensurePresenter();

        // Arguments are read only when no keyword is set yet, so values passed to setSearchArgs()
        // before the view existed take priority.
        if (StringUtils.isBlank(keyword)) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                keyword = arguments.getString("keyword");
                hotWordsType = arguments.getInt("hotWordsType");
                scope = arguments.getInt("scope");
            }
        }
        // If the view is recreated, the WebView from the previous view is released before it is
        // replaced.
        if (webView != null) {
            WebViewCapture.release(webView);
        }
        webView = (WebView) editView.findViewById(R.id.webview);
        scrollLayout = (ScrollableLayout) editView.findViewById(R.id.drag_layout);
        scrollLayout.getHelper().setCurrentScrollableContainer(webView);

        searchPresenter = new WebSearchPresenter(getContext(), webView, new WebSearchPresenter.RedirectListener() {
            @Override
            public void onRedirect(String url) {
                BookReadListenActivity.webSearch(getContext(), url, false, getLogBundle());
                BookSearchTracker.track(-1, keyword, url);
            }
        });
        searchPresenter.setStateListener(new WebSearchPresenter.PageStateListener() {
            @Override
            public void setLoadFailed(boolean isFailed) {
                if (isFailed) {
                    setStateView(2);
                } else {
                    setStateView(3);
                }
            }
        });
        webView.setWebViewClient(searchPresenter);
        initStateView(editView, scrollLayout);
        performSearch();
    }

    private void ensurePresenter() {
        if (enginePresenter == null) {
            enginePresenter = new SearchEnginePresenter();
            enginePresenter.attachView(new SearchEnginePresenter.SearchEngineView() {
                @Override
                public void showSearchUrl(String url, SearchEngine engine) {
                    setStateView(3);
                    searchPresenter.loadSearch(url, engine);
                }

                @Override
                public void showNetworkError() {
                    setStateView(2);
                }

            });
        }
    }

    /**
     * Detaches the engine presenter so a late search result does not reach this fragment, then
     * releases the WebView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (enginePresenter != null) {
            enginePresenter.detachView();
            enginePresenter = null;
        }
        WebViewCapture.release(webView);
        webView = null;
    }

    /**
     * Searches right away only when the view exists. Otherwise the stored values are used by the
     * search that onViewCreated() starts.
     */
    public void setSearchArgs(String keyword, int hotWordsType, int scope) {
        this.keyword = keyword;
        this.hotWordsType = hotWordsType;
        this.scope = scope;
        if (webView != null) {
            performSearch();
        }
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        performSearch();
    }

    /**
     * Stops any page still loading and scrolls back to the top, so results of an earlier search do
     * not show under the new one.
     */
    private void performSearch() {
        if (webView != null) {
            webView.stopLoading();
        }
        scrollLayout.scrollTo(0, 0);
        setStateView(3);
        enginePresenter.search(keyword, hotWordsType, scope);
    }
}
