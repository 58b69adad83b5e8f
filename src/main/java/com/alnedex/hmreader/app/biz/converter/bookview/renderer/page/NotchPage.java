/*
 * Network error page with no behaviour of its own: the constructor hands the notch height, the
 * blank flag, the renderer and the style unchanged to NetworkErrorPageRenderer.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.alnedex.hmreader.app.biz.converter.bookview.core.PageStyle;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;

/**
 * 加载出错的页面：提示网络异常，带重试按钮
 *
 * @see NetworkErrorPageRenderer
 */
public class NotchPage extends NetworkErrorPageRenderer {

    /**
     * @param notchHeight 刘海高度
     * @param blank       空白页不画听书标记
     */
    public NotchPage(int notchHeight, boolean blank, HMRenderer renderer, PageStyle pageStyle) {
        super(notchHeight, blank, renderer, pageStyle);
    }
}
