/*
 * Shows a web book's chapters as a native list, falling back to the catalog web page when loading
 * fails or returns nothing. newInstance returns BoundWebChapterListFragment, which reads the
 * arguments, binds the views and then calls initPresenters. WebCatalogPresenter loads the catalog
 * and reports through onLoadStart, onCatalogLoaded, onFinish and onError. onCatalogLoaded matches
 * the book's progress URL against the chapter URLs to choose the highlighted and scrolled-to row.
 * A click opens the chapter for reading or listening according to readMode.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.util.ReadRouter;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.CatalogNavigator;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.WebCatalogPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.listener.WebCatalogListener;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;

import java.util.List;

/**
 * 网络小说,目录页，章节列表形式
 */
public class WebChapterListFragment extends BaseFragment2 implements WebCatalogListener {

    /**
     * Package-private so the bound subclass can assign the views and arguments.
     */
    ListView listView;

    FrameLayout container;

    /**
     * Cast to WebBook by initPresenters and onError, so it must hold a WebBook.
     */
    IBook book;

    boolean readMode;

    private WebCatalogPresenter webPresenter;
    private WebChapterAdapter chapterAdapter;
    private CatalogNavigator navigator;

    /**
     * A public no-argument constructor is needed for the framework to recreate the fragment.
     */
    public WebChapterListFragment() {

    }

    public static WebChapterListFragment newInstance(IBook book, Bundle logBundle, boolean readMode) {
        // The bound subclass reads "book" and "isRead" back from this bundle.
        WebChapterListFragment fragment = new BoundWebChapterListFragment();
        Bundle bundle;
        if (logBundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(logBundle);
        }
        bundle.putSerializable("book", book);
        bundle.putBoolean("isRead", readMode);
        fragment.setArguments(bundle);
        Log.e("webcatalog", "new fragment");
        return fragment;
    }

    void initPresenters() {
        Log.e("webcatalog", "setView");
        // A book of another IBook type fails this cast with a ClassCastException.
        webPresenter = new WebCatalogPresenter((WebBook) book);
        webPresenter.attachView(this);
        webPresenter.loadCatalog((WebBook) book);

        navigator = new CatalogNavigator();
        navigator.attachView(new CatalogNavigator.Listener() {
            @Override
            public void onOpen(Class<? extends Activity> activity, int position, int contentId) {
                BookReadListenActivity.readBookFromTextCatalog(getContext(), book, position, contentId, getLogBundle());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void onItemClicked(int position) {
        // Clicks before the first catalog load are ignored.
        if (chapterAdapter != null) {
            WebChapterInfo chapterInfo = chapterAdapter.getItem(position);
            // A null item opens nothing, but the page path is still recorded below.
            if (chapterInfo != null) {
                Log.e("catalog", "item url = " + chapterInfo.url);
                if (readMode) {
                    BookReadListenActivity.readWebBookFromCatalog(getContext(), book, chapterInfo.url, getLogBundle());
                } else {
                    BookReadListenActivity.listenWebBookFromCatalog(getContext(), book, chapterInfo.url, getLogBundle());
                }
            }
            ReadRouter.record(getPagePath(), book);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webPresenter != null) {
            webPresenter.detachView();
        }
    }

    @Override
    public void onLoadStart() {
        super.showLoadingView();
    }

    @Override
    public void onFinish() {
        super.hideLoadingView();
    }

    @Override
    public void onCatalogLoaded(List<WebChapterInfo> data) {
        Log.e("showWebCatalog", "book pro url = "
                + (book != null && book.getProgress() != null ? book.getProgress().getUrl() : null));
        if (ListUtils.isNotEmpty(data)) {
            String bookProUrl = "";
            if (book != null && book.getProgress() != null) {
                bookProUrl = book.getProgress().getUrl();
            }
            // Both indexes stay at -1 until a match is found.
            int currentIndex = -1;
            int stemIndex = -1;
            int size = data.size();
            for (int i = 0; i < size; i++) {
                WebChapterInfo item = data.get(i);
                // Items with no URL are skipped and can never match.
                if (item == null || item.url == null) {
                    continue;
                }
                // An exact URL match wins. Otherwise the chapter URL minus its extension is looked
                // for inside the progress URL. For example, an item "a/12.html" matches a progress
                // URL "a/12.html?p=3" through "a/12". Failing an exact match, the first stem match
                // in list order is chosen.
                if (bookProUrl.equals(item.url)) {
                    currentIndex = i;
                    break;
                } else {
                    // match the chapter URL without its extension
                    int catalogPointIndex = item.url.lastIndexOf(".");
                    // A URL with no dot, or with its only dot at position 0, never stem-matches;
                    // the stemIndex check keeps the first stem match.
                    if (stemIndex < 0 && catalogPointIndex > 0 && bookProUrl.contains(item.url.substring(0, catalogPointIndex))) {
                        stemIndex = i;
                    }
                }
            }
            if (currentIndex < 0) {
                // With no match of either kind the first chapter is used; for example, no exact
                // match and a stem match at 4 gives 4, and neither gives 0.
                currentIndex = Math.max(stemIndex, 0);
            }
            // The first load creates and binds the adapter; later loads keep it and update its
            // data.
            if (chapterAdapter == null) {
                chapterAdapter = new WebChapterAdapter(getContext(), book, data, currentIndex);
                listView.setAdapter(chapterAdapter);
            } else {
                chapterAdapter.updateData(data, currentIndex);
            }
            // Scrolls so the current chapter is at the top of the list.
            listView.setSelection(currentIndex);
        } else {
            // An empty or null list takes the same path as a load error.
            onError("目录为空");
        }
    }

    @Override
    public void onError(String errorMsg) {
        // Shows the container and puts the web catalog page inside it, passing the arguments on
        // and always setting readMode to true, whatever this fragment's readMode is.
        container.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets a result that arrives after the state has been saved
        // replace the content without throwing.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, WebCatalogFragment.newInstance(getArguments(), (WebBook) book, true))
                .commitAllowingStateLoss();
    }
}
