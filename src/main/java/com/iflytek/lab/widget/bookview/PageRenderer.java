/*
 * Base for one page of the reading view. A subclass draws in renderPage and returns the page's
 * click areas. When its data changes it calls notifyPageDataChanged, which passes this page to the
 * one registered listener so the view can redraw it.
 */
package com.iflytek.lab.widget.bookview;

import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

/**
 * 阅读视图中的一页：把页面画到画布上，并在数据变化时通知视图重绘
 */
public abstract class PageRenderer {

    /**
     * Holds one listener at a time; setting another replaces it, and setting null turns
     * notification off.
     */
    private IOnPageDataChangedListener onPageDataChangedListener;

    /**
     * 画出这一页
     *
     * @return 页面上的点击区域，可为 null
     */
    public abstract BookViewEventNode renderPage(HMCanvas canvas, ColorOrBitmapBackground background,
            RenderConfig renderConfig, int flipMode);

    /** 调试用的页面状态描述 */
    public abstract String getDebugInfo();

    public void setOnPageDataChangedListener(IOnPageDataChangedListener listener) {
        this.onPageDataChangedListener = listener;
    }

    /**
     * Tells the listener, if any, that this page must be drawn again.
     */
    public void notifyPageDataChanged() {
        // Read once into a local, so the null check and the call use the same listener even if it
        // is replaced in between.
        IOnPageDataChangedListener listener = onPageDataChangedListener;
        if (listener != null) {
            listener.notifyPageDataChanged(this);
        }
    }

    public interface IOnPageDataChangedListener {
        void notifyPageDataChanged(PageRenderer pageRenderer);
    }
}
