/*
 * Adds to PageRenderer a flag for whether the page is in use by the view, set through setUsing.
 */
package com.iflytek.lab.widget.bookview.renderer;

import com.iflytek.lab.widget.bookview.PageRenderer;

/**
 * 阅读视图所用页面的基类，记录页面是否正被视图使用
 */
public abstract class BaseRenderer extends PageRenderer {

    private boolean using;

    /** 视图取用或放下本页时调用 */
    public void setUsing(boolean using) {
        this.using = using;
    }
}
