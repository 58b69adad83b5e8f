/*
 * Binds the bookshelf layout's views into inherited fields, attaches their click handlers and
 * reloads shelf data whenever a local shelf-refresh broadcast arrives. onCreate installs its own
 * OnViewChangedNotifier and registers this fragment on it through initAnimations, then restores
 * the previous notifier. onViewCreated has that notifier call onViewChanged, which looks each view
 * up through internalFindViewById over the root kept from onCreateView and finally calls
 * initShelf. onDestroyView drops every bound view, and onDestroy unregisters the receiver that
 * onCreate registered.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.widget.GridViewWithHeaderAndFooter;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookshelfFragment_ extends ShelfMenuFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    private final IntentFilter readyFilter = new IntentFilter();
    /**
     * Reacts to any broadcast matching readyFilter, whose single action is added in initAnimations
     * before the receiver is registered in onCreate.
     */
    private final BroadcastReceiver refreshReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadShelfData();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        // The helper must be the current notifier while initAnimations runs, so that
        // registerOnViewChangedListener adds this fragment to the helper; the previous notifier is
        // restored at the end of onCreate.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(helper);
        // Must run before the registration below because it adds the filter's action; registered
        // first, the receiver would match no broadcast.
        initAnimations(savedInstanceState);
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, readyFilter);
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, which makes each lookup in
     * onViewChanged yield null and skip its listener; the cast to T is unchecked.
     */
    public <T extends View> T internalFindViewById(int id) {
        return rootView==null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view produced by the superclass is kept; only when it returns null is
        // fragment_bookshelf inflated without attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        }
        return rootView;
    }

    /**
     * After clearing, the fields stay null until the next onViewCreated binds them again, so code
     * touching them between the two must expect null.
     */
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        this.gridView = null;
        this.editModeBar = null;
        this.searchBox = null;
        this.moreButton = null;
        this.selectAllButton = null;
        this.moveGroupMenu = null;
        this.moveGroupButton = null;
        this.renameMenu = null;
        this.renameButton = null;
        this.deleteMenu = null;
        this.deleteButton = null;
        this.editBottomBar = null;
        this.bottomContainer = null;
    }

    private void initAnimations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.book_reading_toolbar_top_enter);
        this.hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.book_reading_toolbar_top_exit);
        this.readyFilter.addAction("com.iflytek.ggread.action_REFRESH_SHELF");
    }

    /**
     * super runs first; notifyViewChanged then calls onViewChanged with this fragment, reading
     * views from rootView.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.helper.notifyViewChanged(this);
    }

    /**
     * Any id missing from the layout gives a null field, and a listener is set only on views that
     * were found.
     */
    public void onViewChanged(HasViews hasViews) {
        this.gridView = ((GridViewWithHeaderAndFooter) hasViews.internalFindViewById(R.id.book_grid));
        this.editModeBar = (TextView) hasViews.internalFindViewById(R.id.cancel);
        this.searchBox = (TextView) hasViews.internalFindViewById(R.id.btn_search);
        this.moreButton = (ImageView) hasViews.internalFindViewById(R.id.menu_iv);
        this.selectAllButton = (TextView) hasViews.internalFindViewById(R.id.select_all);
        this.moveGroupMenu = hasViews.internalFindViewById(R.id.move_group_menu_view);
        this.moveGroupButton = (TextView) hasViews.internalFindViewById(R.id.move_group_menu_tv);
        this.renameMenu = hasViews.internalFindViewById(R.id.rename_menu_view);
        this.renameButton = (TextView) hasViews.internalFindViewById(R.id.rename_menu_tv);
        this.deleteMenu = hasViews.internalFindViewById(R.id.delete_menu_view);
        this.deleteButton = (TextView) hasViews.internalFindViewById(R.id.deleteBookBtn);
        this.editBottomBar = hasViews.internalFindViewById(R.id.shelf_manage_layout);
        this.bottomContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.float_window_bookshelf));
        View searchView = hasViews.internalFindViewById(R.id.search);
        if (this.editModeBar != null) this.editModeBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BookshelfFragment_.this.clearSelection();
            }
        });
        if (this.selectAllButton != null) this.selectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BookshelfFragment_.this.toggleSelectAll();
            }
        });
        if (searchView != null)
            searchView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BookshelfFragment_.this.openSearch();
                }
            });
        if (this.deleteMenu != null) this.deleteMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BookshelfFragment_.this.confirmDeleteBooks();
            }
        });
        if (this.moveGroupMenu != null) this.moveGroupMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BookshelfFragment_.this.showMoveToGroupDialog();
            }
        });
        if (this.renameMenu != null) this.renameMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BookshelfFragment_.this.showRenameDialog();
            }
        });
        // Runs last so initShelf and its overrides, such as the one that sets a listener on
        // searchBox, see every field already bound.
        initShelf();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

}
