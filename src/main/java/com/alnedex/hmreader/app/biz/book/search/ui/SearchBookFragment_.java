/*
 * Ties the search page's view fields to the layout once the fragment's view exists, then starts
 * the page setup. onCreate makes this fragment's own notifier current while the parent class is
 * created, so the registration of this listener lands on it. onCreateView keeps or inflates the
 * root view. onViewCreated fires the notifier, which looks up the five views through
 * internalFindViewById and calls initViews. onDestroyView drops every view reference again.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.iflytek.lab.widget.AutoLoadMoreListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the search result views by id once the view exists, then sets the page up (initViews).
 */
public final class SearchBookFragment_ extends SearchBookFragment implements HasViews, OnViewChangedListener {
    /**
     * Root of the current view hierarchy; it is null before onCreateView and after onDestroyView,
     * and lookups then return null.
     */
    private View rootView;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around super.onCreate and the previous one is restored after,
        // so only listeners registered during this fragment's creation go to helper.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout supplied by the parent class wins; the search layout is inflated only when the
        // parent returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_book, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so initViews sees both the bound fields and the parent's
        // own view setup.
        helper.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are cleared so the fragment holds nothing of a destroyed hierarchy while it
        // outlives its view.
        rootView = null;
        this.loadingView = null;
        this.bookListView = null;
        this.refreshLayout = null;
        this.stateView = null;
        this.emptyView = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.loadingView = hasViews.internalFindViewById(R.id.loading_view);
        this.bookListView = (AutoLoadMoreListView) hasViews.internalFindViewById(R.id.book_list_view);
        this.refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_layout);
        this.stateView = hasViews.internalFindViewById(R.id.state_view);
        this.emptyView = (TextView) hasViews.internalFindViewById(R.id.empty_view);
        initViews();
    }
}
