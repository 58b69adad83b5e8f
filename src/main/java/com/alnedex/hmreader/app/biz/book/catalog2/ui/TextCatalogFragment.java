/*
 * Lists a text book's catalog and opens the chosen chapter. newInstance stores the book in
 * arguments copied from the log bundle and returns a ReadCatalogFragment. initPresenters creates a
 * TextCatalogPresenter that loads the catalog and reports back through the CatalogListener
 * callbacks, which show loading, fill the adapter or show an error. A click takes the item from
 * the adapter and hands it to CatalogNavigator, whose listener starts BookReadListenActivity.
 * onResume asks the presenter to refresh when a list is already shown.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.bean.CatalogItem;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.CatalogNavigator;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.TextCatalogPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.listener.CatalogListener;
import com.alnedex.hmreader.app.biz.book.util.ReadRouter;
import com.alnedex.hmreader.app.biz.book.reading.presenter.callback.ChapterLoadCallback;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;

import java.util.List;

public class TextCatalogFragment extends BaseWebFragment implements CatalogListener {

    ListView listView;

    IBook book;

    private TextCatalogPresenter textPresenter;
    private TextCatalogAdapter textAdapter;
    private CatalogNavigator navigator;

    private String path;

    /** 阅读页中的目录点一章时交给它，不再另开阅读页 */
    OnCatalogListener catalogListener;

    /**
     * Receives the chosen chapter's index and the offset within it.
     */
    public interface OnCatalogListener {
        void onJump(int chapterIndex, int chapterOffset);
    }

    public static TextCatalogFragment newInstance(IBook book, String path, Bundle logBundle, OnCatalogListener listener) {
        TextCatalogFragment fragment = newInstance(book, path, logBundle);
        // Kept only in a field, not in the arguments, so it is set only on this instance.
        fragment.catalogListener = listener;
        return fragment;
    }


    public static TextCatalogFragment newInstance(IBook book, String path,Bundle logBundle) {
        // The returned object is always the ReadCatalogFragment subclass.
        TextCatalogFragment fragment = new ReadCatalogFragment();
        Bundle bundle;
        if (logBundle == null) {
            bundle = new Bundle();
        } else {
            // Copying keeps the caller's bundle unchanged when "book" is added.
            bundle = new Bundle(logBundle);
        }
        bundle.putSerializable("book", book);
        fragment.setArguments(bundle);
        // Like the listener, path is held only in a field.
        fragment.path=path;
        return fragment;
    }

    void initPresenters() {
        // Detaching the old presenter first means repeated calls leave only one presenter attached
        // to this view.
        if (textPresenter != null) {
            textPresenter.detachView();
        }
        textPresenter = new TextCatalogPresenter(book);
        textPresenter.attachView(this);
        textPresenter.loadCatalog(book);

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
        // Refreshes only when an adapter exists and already holds items; the presenter gets the
        // current list.
        if (textAdapter != null && ListUtils.isNotEmpty(textAdapter.getData()) && textPresenter != null) {
            textPresenter.refreshCatalog(book, textAdapter.getData());
        }
    }

    void onItemClicked(int position) {
        // Clicks before the first catalog load are ignored.
        if (textAdapter != null) {
            CatalogItem item = textAdapter.getItem(position);
            navigator.openItem(item, book);
            // Records the page path with the book after the navigator has opened the item.
            ReadRouter.record(getPagePath(),book);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Relies on initPresenters having run, since textPresenter is used without a null check.
        textPresenter.detachView();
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
    public void onCatalogLoaded(List<CatalogItem> data, int currentIndex, ChapterLoadCallback callback) {
        // The first load creates and binds the adapter; later loads update it in place.
        if (textAdapter == null) {
            textAdapter = new TextCatalogAdapter(getContext(), book, data, currentIndex, callback);
            listView.setAdapter(textAdapter);
        } else {
            textAdapter.updateData(data, currentIndex);
        }
        // A negative index means no current chapter, so the list is not scrolled.
        if (currentIndex >= 0) {
            listView.setSelection(currentIndex);
        }
    }

    @Override
    public void onError(String errorMsg) {
        showLoadingErrorView(errorMsg);
    }
}
