/*
 * Shows paged book search results for a keyword. newInstance packs the keyword, hot word type,
 * scope and VIP flag into the arguments. initViews reads them, builds the presenter and fires the
 * first request, and the presenter's callbacks feed results back into the list. Every request path
 * (first load, reload, pull-to-refresh, load-more and search()) shares currentPage with
 * showResults, which accepts only the page it is waiting for and then advances it. Clicks on
 * results open book details, or web pages for categories and tags.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.VersionInfo;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.base.OnClickReloadListener;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TypeObject;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.search.bean.CategoryKeyword;
import com.alnedex.hmreader.app.biz.book.search.bean.SearchTag;
import com.alnedex.hmreader.app.biz.book.search.presenter2.SearchBookPresenter;
import com.alnedex.hmreader.app.biz.book.statistics.BookStatistics;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.config.WebUrls;

import java.util.List;

/**
 * Description: 书籍搜索界面
 */
public class SearchBookFragment extends BaseFragment2 {
    /**
     * Views used by initViews and the presenter callbacks; they must be set before initViews runs,
     * since it dereferences refreshLayout and bookListView without null checks.
     */
    View loadingView;
    AutoLoadMoreListView bookListView;
    SwipeRefreshLayout refreshLayout;
    View stateView;
    TextView emptyView;

    /**
     * Current query parameters; the VIP flag is turned into the presenter's search type by
     * mapSearchType on every request.
     */
    String keyword, vipBookType;
    int hotWordsType, scope;
    /**
     * The page to request next and the only page showResults accepts; each fresh search resets it
     * to 1, and it is incremented after each non-empty page.
     */
    private int currentPage = 1;
    private SearchResultAdapter resultAdapter;
    private SearchBookPresenter searchPresenter;

    /**
     * Maps the VIP flag to a search type: "1" gives "4", and any other value, null included, gives
     * null.
     */
    private static final String mapSearchType(String vipBookType) {
        if ("1".equals(vipBookType)) return "4";
        return null;
    }

    /**
     * Copies the caller's bundle so the keys written here do not end up in it; path is added only
     * when non-null, while the other four keys are always written, null strings included.
     */
    public static SearchBookFragment newInstance(String keyword, int hotWordsType, int scope, String vipBookType, Bundle bundle, String path) {
        SearchBookFragment searchBookFragment = new SearchBookFragment_();
        Bundle data;
        if (bundle != null) {
            data = new Bundle(bundle);
        } else {
            data = new Bundle();
        }
        if (path != null) {
            data.putString("path", path);
        }
        data.putInt("hotWordsType", hotWordsType);
        data.putString("keyword", keyword);
        data.putInt("scope", scope);
        data.putString("vipBookType", vipBookType);
        searchBookFragment.setArguments(data);
        return searchBookFragment;
    }

    /**
     * Starts a new search from page 1. If the list view is not bound yet, only the parameters are
     * stored, and initViews later keeps them because a non-blank keyword stops it from reading the
     * arguments.
     */
    public void search(String keyword, int hotTagType, int scope) {
        this.keyword = keyword;
        this.hotWordsType = hotTagType;
        this.scope = scope;
        if (bookListView == null) {
            Logging.d("SearchBookFragment", "界面尚未初始化完成");
            return;
        }
        currentPage = 1;
        bookListView.setIsLoadAll(false);
        // The old adapter's listener is cleared and the list emptied, so rows from the previous
        // keyword can neither be clicked nor shown while the new page 1 loads.
        if (resultAdapter != null) {
            resultAdapter.setOnResultClickListener(null);
        }
        resultAdapter = null;
        bookListView.setAdapter(null);
        // No search request is made in these app variants
        if (VersionInfo.isMfxsdq() || VersionInfo.isMfxsydq()) {
            return;
        }
        // Uses the freshly reset currentPage with a page size of 10, so showResults will accept
        // only the page 1 reply.
        searchPresenter.search(keyword, hotTagType, 0, mapSearchType(vipBookType), 0, currentPage, 10);
    }

    void initViews() {
        currentPage = 1;
        initStateView(loadingView, stateView);
        setOnClickReloadListener(new OnClickReloadListener() {
            @Override
            public void onClickReload() {
                // A retry always restarts from page 1 with the current parameters.
                currentPage = 1;
                searchPresenter.search(keyword, hotWordsType, 0, mapSearchType(vipBookType), 0, currentPage, 10);
            }
        });
        // The presenter has to exist before the first request below and before any listener can
        // fire.
        initPresenter();
        // Keyword, hot word type and scope are only read from the arguments when search() has not
        // already set a keyword, so a keyword passed through search() wins. The VIP flag is always read.
        Bundle data = getArguments();
        if (StringUtils.isBlank(keyword)) {
            if (data != null) {
                keyword = data.getString("keyword");
                hotWordsType = data.getInt("hotWordsType");
                scope = data.getInt("scope");
            }
        }
        if (data != null) {
            vipBookType = data.getString("vipBookType");
        }
        // Same variant check as in search(): these builds never send the initial request.
        if (!VersionInfo.isMfxsdq() && !VersionInfo.isMfxsydq()) {
            searchPresenter.search(keyword, hotWordsType, 0, mapSearchType(vipBookType), 0, currentPage, 10);
        }
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                currentPage = 1;
                if (bookListView != null) {
                    bookListView.setIsLoadAll(false);
                }
                searchPresenter.search(keyword, hotWordsType, 0, mapSearchType(vipBookType), 0, currentPage, 10);
            }
        });
        // Pull-to-refresh is switched off here, so the listener above does not fire until the
        // layout is enabled again.
        refreshLayout.setEnabled(false);
        bookListView.setOnLoadingMoreListener(new AutoLoadMoreListView.OnLoadingMoreListener() {

            @Override
            public void onLoading() {
                // Leaves currentPage as it is, because showResults already advanced it; for
                // example, after pages 1 and 2 have arrived, this asks for page 3.
                searchPresenter.search(keyword, hotWordsType, 0, mapSearchType(vipBookType), 0, currentPage, 10);
            }
        });
    }

    private void initPresenter() {
        // Created once per fragment; onDestroy detaches it and sets it to null, so a later call
        // would build a new one.
        if (searchPresenter == null) {
            searchPresenter = new SearchBookPresenter();
            searchPresenter.attachView(new SearchBookPresenter.SearchBookView() {

                @Override
                public void showLoading(int page) {
                    // Only a first-page request that is still current changes the whole-screen
                    // state; load-more pages leave the list visible.
                    if (isFirstPageState(page)) {
                        setStateView(1);
                    }
                }

                @Override
                public void hideLoading(int page) {

                }

                @Override
                public void showNetworkError(int page) {
                    if (isFirstPageState(page)) {
                        setStateView(2);
                    }
                }

                @Override
                public void showResults(List<TypeObject> results, boolean isLastPage, int page, String keyword, boolean isWebSucess) {
                    // Drops stale replies; for example, a late page 1 reply that arrives after
                    // currentPage has moved to 2 is ignored.
                    if (page != currentPage) {
                        Logging.d("SearchBookFragment", "页码不正确");
                        return;
                    }
                    bookListView.setLoadingMore(false);
                    // An empty page shows the empty view only on page 1; on later pages the
                    // existing list stays and currentPage is not advanced.
                    if (ListUtils.isEmpty(results)) {
                        if (currentPage == 1) {
                            showEmptyState(true);
                        } else {
                            showEmptyState(false);
                        }
                        // Stops further auto-loading when the request succeeded and returned no
                        // rows without being marked as the last page.
                        if (isWebSucess && !isLastPage) {
                            bookListView.setIsLoadAll(true);
                        }
                    } else {
                        showEmptyState(false);
                        // Page 1 replaces the adapter entirely; later pages append to the adapter
                        // built for page 1.
                        if (currentPage == 1) {
                            resultAdapter = createAdapter(results);
                            bookListView.setAdapter(resultAdapter);
                        } else {
                            resultAdapter.append(results);
                        }
                        if (isLastPage) {
                            bookListView.setIsLoadAll(true);
                        }
                        // Advanced only after rows were added, so the next load-more asks for the
                        // following page.
                        currentPage++;
                    }
                }
            });
        }
    }

    /**
     * True only for page 1, and only while page 1 is the page being awaited.
     */
    private boolean isFirstPageState(int page) {
        return currentPage == page && page == 1;
    }

    /**
     * Sets state view 3 in both cases, then shows either the empty text or the list container.
     */
    private void showEmptyState(boolean showEmpty) {
        setStateView(3);
        if (showEmpty) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter gets the keyword current at creation time, while its click handlers read the
     * fragment's fields at click time.
     */
    private SearchResultAdapter createAdapter(List<TypeObject> results) {
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(getContext(), results, keyword);
        searchResultAdapter.setOnResultClickListener(new SearchResultAdapter.OnResultClickListener() {

            @Override
            public void onBookClick(int position, Book book) {
                Bundle logBundle = getLogBundle();
                String pagePath = getPagePath();
                // Source type "3" and the keyword go into the log bundle passed to the detail
                // screen, and the click is recorded with its list position.
                logBundle.putString("log.book_src_type", "3");
                logBundle.putString("log.book_src_keyword", keyword);
                BookStatistics.recordSearchClick(pagePath, keyword, position, book.bookId);
                BookDetailActivity.start(getContext(), book.getBookId(), logBundle);
            }

            @Override
            public void onCategoryClick(int position, CategoryKeyword categoryKeyword) {
                // Only the category entry at position 0 with a non-null keyword opens a page;
                // other clicks are ignored.
                if (position != 0 || categoryKeyword == null) return;
                // Any VIP flag other than "1", null included, becomes "0".
                String preVipOnly = "1".equals(vipBookType) ? "1" : "0";
                String url = WebUrls.build(categoryKeyword.firstCategoryId,
                        categoryKeyword.secondCategoryId, categoryKeyword.thirdCategoryId, "1", preVipOnly);
                Logging.d("SearchBookFragment", "点击了分类入口，跳转到：" + url);
                String title = "分类:" + keyword;
                HMWebViewActivity.start(getContext(), keyword, url, title, "");
            }

            @Override
            public void onTagClick(int position, SearchTag searchTag) {
                // The URL is built from the search keyword; the clicked tag is not read here.
                String word = keyword;
                String preVipFlag = "1".equals(vipBookType) ? "1" : "0";
                String url = WebUrls.build(word, String.valueOf(0), preVipFlag);
                Logging.d("SearchBookFragment", "点击了标签入口，跳转到：" + url);
                String title = "题材:" + keyword;
                HMWebViewActivity.start(getContext(), word, url, title, "");
            }

        });
        return searchResultAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set to null after detaching so that initPresenter would create a fresh presenter.
        if (searchPresenter != null) {
            searchPresenter.detachView();
            searchPresenter = null;
        }
    }

}
