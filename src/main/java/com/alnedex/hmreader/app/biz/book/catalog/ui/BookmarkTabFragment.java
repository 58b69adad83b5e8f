/*
 * Shows a book's bookmarks as one page of the reader's catalog pager, and lets the user jump to or
 * delete a bookmark through listeners supplied by the host. A BookmarkPresenter loads the
 * bookmarks and calls back into showLoading, showEmpty or showBookmarks; refreshContent asks it to
 * load them again. One list object is kept and given to the adapter once, so row clicks, deletes
 * and the count all index that same list. Orientation changes toggle the status bar and the list's
 * left padding.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxAlertDialog;
import com.iflytek.lab.util.rx.RxAlertDialogObserver;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseListAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog.presenter.BookmarkPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.ui.BaseWebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录书签fragment
 */

public class BookmarkTabFragment extends BaseWebFragment implements BookmarkPresenter.BookmarkView {

    private ViewGroup contentView;
    private ListView listView;
    private IBook book;
    private BookmarkPresenter presenter;
    /**
     * Backing list shared with the adapter; it is refilled in place, never replaced, so the
     * adapter and the click handlers see the same positions.
     */
    private List<Bookmark> bookmarks = new ArrayList<>();
    private BaseListAdapter<Bookmark> adapter;
    private TextView countView;
    /**
     * Listeners live only in fields, not in the arguments, so a fragment rebuilt by the system has
     * them null; both call sites check for that.
     */
    private OnBookmarkJumpListener jumpListener;
    private OnBookmarkDeleteListener deleteListener;
    private View statusBarView;

    public static BookmarkTabFragment newInstance(IBook book, Bundle bundle, OnBookmarkJumpListener jumpListener, OnBookmarkDeleteListener deleteListener) {
        BookmarkTabFragment fragment = new BookmarkTabFragment();
        // Copying keeps the added book key out of the caller's bundle; a null bundle becomes an
        // empty one.
        Bundle bundle2 = bundle == null ? new Bundle() : new Bundle(bundle);
        bundle2.putSerializable("book", book);
        fragment.setArguments(bundle2);
        fragment.jumpListener = jumpListener;
        fragment.deleteListener = deleteListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmark2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments book stays null and is passed to the presenter as is.
        if (bundle != null) {
            book = (IBook) bundle.getSerializable("book");
        }
        statusBarView = view.findViewById(R.id.status_bar);
        contentView = (ViewGroup) view.findViewById(R.id.content_view);
        countView = (TextView) view.findViewById(R.id.bookmark_count_view);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes this.bookmarks directly, which holds because the adapter is
                // built over that same list.
                presenter.jumpToBookmark(book, bookmarks.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                int mRightDialogMsgColor = getResources().getColor(R.color.dialog_right_btn_color);
                int mLeftDialogMsgColor = getResources().getColor(R.color.dialog_left_btn_color);
                String mLeftBtnMsg = getString(R.string.alert_cancel);
                String mRightBtnMsg = getString(R.string.alert_ok);
                // Asks for confirmation first; only the right-hand button acts, and the left one
                // does nothing.
                RxAlertDialog.showDialog(getContext(), null, "删除书签？", mLeftBtnMsg, mLeftDialogMsgColor, mRightBtnMsg, mRightDialogMsgColor).subscribe(new RxAlertDialogObserver() {
                    @Override
                    public void onLeft() {

                    }

                    @Override
                    public void onRight() {
                        // The bookmark is not removed from the list here; it is only handed to the
                        // delete listener, and the list changes again only through showBookmarks.
                        if (bookmarks != null && deleteListener != null) {
                            deleteListener.onDelete(bookmarks.get(position));
                        }
                    }
                });
                // Returning true consumes the long press, so no item click fires after it.
                return true;
            }
        });
        initPresenter();
        // The layout's own status bar visibility is recorded before any landscape switch hides it,
        // so later switches know whether the bar should be shown at all.
        statusBarVisibility = statusBarView.getVisibility();
        // Applied once now, because onConfigurationChanged fires only on later changes.
        applyOrientationPadding(getResources().getConfiguration());
    }

    /**
     * The presenter is attached before loading so its callbacks reach this view; the skin is then
     * applied to the whole view.
     */
    void initPresenter() {
        presenter = new BookmarkPresenter();
        presenter.attachView(this);
        presenter.loadBookmarks(book);
        SkinManager.getInstance().applySkin(this.getView(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops presenter callbacks into a destroyed fragment; presenter is created in
        // onViewCreated.
        presenter.detachView();
    }

    @Override
    public void showLoading() {
        contentView.setVisibility(View.GONE);
        hideEmptyView();
        showLoadingView("正在加载");
    }

    @Override
    public void hideLoading() {
        hideLoadingView();
    }

    @Override
    public void showEmpty() {
        contentView.setVisibility(View.GONE);
        showEmptyView(R.drawable.empty_bookmark, R.string.empty_bookmark_top, R.string.empty_bookmark);
    }

    @Override
    public void showBookmarks(List<Bookmark> bookmarks) {
        hideEmptyView();
        // clear and addAll keep the very list object the adapter holds; assigning a new list would
        // leave the adapter and click handlers on the old data.
        this.bookmarks.clear();
        this.bookmarks.addAll(bookmarks);
        contentView.setVisibility(View.VISIBLE);
        // The adapter is created on the first load only; later loads just notify it of the
        // refilled list.
        if (adapter == null) {
            adapter = new BaseListAdapter<Bookmark>(getActivity(), this.bookmarks, R.layout.item_list_bookmark) {

                @Override
                public void convert(ViewHolder holder, Bookmark item, int position) {
                    holder.setText(R.id.chapter, item.getChapterName());
                    holder.setText(R.id.date, DateTimeUtil.millsToTime(item.getAddTime(), "yyyy-MM-dd HH:mm"));
                    // Same truncated whole percent as the other bookmark list: offset 30 of total
                    // 120 gives 25.
                    int progress = (int) (item.getOffset() * 100.0F / item.getTotal());
                    holder.setText(R.id.progress, BookmarkTabFragment.this.getString(R.string.bookmark_progress, progress));
                    holder.setText(R.id.label, item.getLabel());
                    // Each bound row gets the skin, so newly inflated and reused rows both match
                    // the current skin.
                    SkinManager.getInstance().applySkin(holder.getConvertView(), true);
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The count reflects the refilled local list, so three bookmarks format bookmark_count
        // with 3.
        countView.setText(getString(R.string.bookmark_count, ListUtils.size(this.bookmarks)));
    }

    @Override
    public void openBookmark(IBook book, final Bookmark bookmark) {
        if (jumpListener != null) {
            // Only the chapter index and offset reach the host; without a listener the jump does
            // nothing.
            jumpListener.onJump(bookmark.getChapterIndex(), bookmark.getOffset());
        }
    }

    @Override
    public void refreshContent() {
        // presenter is null until onViewCreated, so a refresh requested earlier is ignored.
        if (presenter != null) {
            presenter.loadBookmarks(book);
        }
    }

    private int statusBarVisibility;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationPadding(newConfig);
    }

    /**
     * Only the left padding changes: 20dp in landscape, 0 otherwise. The bar is toggled only if it
     * was visible in the layout, so a bar that started hidden stays hidden in both orientations.
     */
    private void applyOrientationPadding(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (statusBarView != null && statusBarVisibility == View.VISIBLE) {
                statusBarView.setVisibility(View.GONE);
            }
            int dp20 = CommonUtils.dp2px(getContext(), 20.0F);
            listView.setPadding(dp20, listView.getPaddingTop(), listView.getPaddingRight(), listView.getPaddingBottom());
        } else {
            if (statusBarView != null && statusBarVisibility == View.VISIBLE) {
                statusBarView.setVisibility(View.VISIBLE);
            }
            listView.setPadding(0, listView.getPaddingTop(), listView.getPaddingRight(), listView.getPaddingBottom());
        }
    }

    public interface OnBookmarkJumpListener {
        void onJump(int chapterIndex, int offset);
    }

    public interface OnBookmarkDeleteListener {
        void onDelete(Bookmark bookmark);
    }

}
