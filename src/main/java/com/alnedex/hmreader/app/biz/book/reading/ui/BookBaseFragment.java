/*
 * Turns the fragment lifecycle and hide/show changes into one pair of page events. A page gets
 * onFragmentResume and onFragmentPause only while it is not hidden. Hiding or showing a page that
 * is already resumed sends the matching pause or resume as well.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.biz.book.bean.BookInfo;

/**
 * 阅读与听书页的基类：宿主转来返回键，页面的显示、隐藏和前后台切换分别通知子类
 */
public abstract class BookBaseFragment extends BaseFragment2 {

    /**
     * This is cleared only in onResume, so it is true for the first resume that finds the page
     * shown.
     */
    private boolean firstResume = true;

    /** 当前的阅读位置；不读书的页面（网页搜索）没有 */
    public BookInfo getBookInfo() {
        return null;
    }

    /** 返回键；已处理时返回 true */
    public boolean handleBackEvent() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden page ignores its lifecycle resume; showing it later sends onFragmentResume with
        // fromVisible set to true.
        if (!isHidden()) {
            onFragmentResume(firstResume, false);
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onFragmentPause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHide();
            // The pause is paired with the hide only when the page had been resumed, so a page
            // that never received a resume never receives a pause.
            if (isResumed()) {
                onFragmentPause();
            }
        } else {
            onFragmentShow();
            if (isResumed()) {
                onFragmentResume(false, true);
            }
        }
    }

    /** 页面由隐藏变为显示 */
    public void onFragmentShow() {
    }

    /** 页面被隐藏 */
    public void onFragmentHide() {
    }

    /**
     * 页面到了前台
     *
     * @param isFirstResume 第一次
     * @param fromVisible   由隐藏变为显示
     */
    protected void onFragmentResume(boolean isFirstResume, boolean fromVisible) {
    }

    /** 页面离开前台 */
    protected void onFragmentPause() {
    }

    /**
     * 页面是否可见
     *
     * @param checkResumed 还要求页面在前台
     */
    public boolean isFragmentVisible(boolean checkResumed) {
        // With checkResumed false, a page that is added and shown counts as visible even while it
        // is paused.
        return isAdded() && !isHidden() && (!checkResumed || isResumed());
    }
}
