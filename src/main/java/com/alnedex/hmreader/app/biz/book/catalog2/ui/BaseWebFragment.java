/*
 * Base for the pages of the catalog and bookmark panel. refreshContent does nothing and
 * handleBackEvent returns false unless a subclass overrides them. The status-bar choice is stored
 * and applied both when it changes and again in onViewCreated, so a call made before the view
 * exists still takes effect.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.ui;

import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;

/**
 * 目录与书签面板中的一页：面板打开时刷新内容，有刘海时留出状态栏
 */
public class BaseWebFragment extends BaseFragment2 {

    /**
     * Starts false, so the strip is set to GONE when the view is created unless showStatusBar ran
     * first.
     */
    private boolean statusBarShown;

    /** 重新加载显示的内容 */
    public void refreshContent() {
    }

    /** 返回键；已处理时返回 true */
    public boolean handleBackEvent() {
        return false;
    }

    /** The page's status bar strip (R.id.status_bar), if it has one, is shown. */
    public void showStatusBar() {
        statusBarShown = true;
        applyStatusBar();
    }

    public void hideStatusBar() {
        statusBarShown = false;
        applyStatusBar();
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyStatusBar();
    }

    private void applyStatusBar() {
        View view = getView();
        // With no view yet, or a layout without R.id.status_bar, only the flag changes.
        View statusBar = view == null ? null : view.findViewById(R.id.status_bar);
        if (statusBar != null) {
            statusBar.setVisibility(statusBarShown ? View.VISIBLE : View.GONE);
        }
    }
}
