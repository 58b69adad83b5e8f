/*
 * Lets a page indicator follow a pager's callbacks: set the page count first, then pass each page
 * event on.
 */
package com.alnedex.hmreader.app.biz.common.ui.intro;

import android.view.View;

/**
 * 分页指示器：跟随 ViewPager 的翻页
 */
public interface PageIndicatorController {

    View getView();

    void setCount(int count);

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);
}
