/*
 * Shows a book's bookmarks as a plain list and opens the reading screen at a chosen one. A
 * BookmarkPresenter loads the bookmarks and drives this view through the loading, empty and list
 * callbacks. jumpToBookmark hands a bookmark to the presenter, and openBookmark starts the reading
 * activity. The book field must be set before initPresenter runs, because its value is passed
 * straight to the presenter.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.iflytek.lab.util.DateTimeUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.base.BaseListAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog.presenter.BookmarkPresenter;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;

import java.util.List;

public class BookmarkListFragment extends BaseFragment2 implements BookmarkPresenter.BookmarkView {

    ListView listView;
    View view;
    private BookmarkPresenter presenter;
    IBook book;

    public static Fragment newInstance(IBook book, Bundle bundle) {
        // the generated subclass does the view binding
        BookmarkListFragment fragment = new BookmarkListFragment_();
        // The caller's bundle is copied rather than reused, so adding the book key leaves it
        // unchanged; a null bundle becomes an empty one.
        Bundle bundle2 = bundle == null ? new Bundle() : new Bundle(bundle);
        bundle2.putSerializable("book", book);
        fragment.setArguments(bundle2);
        return fragment;
    }

    /**
     * Attaching before loading lets the presenter's callbacks reach this view; book is passed as
     * it stands, even if null.
     */
    void initPresenter() {
        presenter = new BookmarkPresenter();
        presenter.attachView(this);
        presenter.loadBookmarks(book);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from calling back into a destroyed fragment; presenter is
        // null here if initPresenter never ran.
        presenter.detachView();
    }

    void jumpToBookmark(Bookmark bookmark) {
        presenter.jumpToBookmark(book, bookmark);
    }

    @Override
    public void showLoading() {
        // The list is hidden while loading so stale rows are not shown under the loading view.
        listView.setVisibility(View.GONE);
        hideEmptyView();
        showLoadingView("正在加载");
    }

    @Override
    public void hideLoading() {
        hideLoadingView();
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        showEmptyView(R.drawable.empty_bookmark, R.string.empty_bookmark_top, R.string.empty_bookmark);
    }

    @Override
    public void showBookmarks(List<Bookmark> bookmarks) {
        hideEmptyView();
        listView.setVisibility(View.VISIBLE);
        // A new adapter is built on every call, so each load replaces the whole list rather than
        // updating it.
        listView.setAdapter(new BaseListAdapter<Bookmark>(getActivity(), bookmarks, R.layout.item_list_bookmark) {

            @Override
            public void convert(ViewHolder holder, Bookmark item, int position) {
                holder.setText(R.id.chapter, item.getChapterName());
                holder.setText(R.id.date, DateTimeUtil.millsToTime(item.getAddTime(), "yyyy-MM-dd HH:mm"));
                // Progress is a whole percent, truncated: offset 250 of total 1000 gives 25.0 and
                // so 25. The math is done in float, so a total of 0 yields Infinity (cast to
                // Integer.MAX_VALUE) or, with offset 0, NaN (cast to 0) instead of throwing.
                int progress = (int) (item.getOffset() * 100.0F / item.getTotal());
                holder.setText(R.id.progress, BookmarkListFragment.this.getString(R.string.bookmark_progress, progress));
                holder.setText(R.id.label, item.getLabel());
            }
        });
    }

    /**
     * Opens the reading screen at this bookmark and passes this fragment's log bundle along.
     */
    @Override
    public void openBookmark(IBook book, final Bookmark bookmark) {
        BookReadListenActivity.readBookFromBookmark(getContext(), book, bookmark, this.getLogBundle());
    }

}
