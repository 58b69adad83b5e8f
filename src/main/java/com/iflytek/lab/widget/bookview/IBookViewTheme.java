/*
 * Gives the reading view its look: a page background that may hold a bitmap, which
 * recycleBookViewBackground frees, plus the flip animation time and the shadow sizes used while
 * flipping.
 */
package com.iflytek.lab.widget.bookview;

import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

/**
 * 阅读视图的外观：页面背景、翻页动画时长与阴影
 */
public interface IBookViewTheme {

    ColorOrBitmapBackground getBookViewBackground();

    void recycleBookViewBackground();

    /** 翻页动画时长（毫秒） */
    int getScrollerDuration();

    /** 页面以外的背景色 */
    int getBackgroundColor();

    /** 翻页时页边阴影的宽度（px） */
    int getPageShadowWidth();

    /** 覆盖翻页时上层页阴影的宽度（px） */
    int getCoverShadowWidth();
}
