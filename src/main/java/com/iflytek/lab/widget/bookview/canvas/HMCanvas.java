/*
 * A Canvas that can hold one tag object, replaced on each setCanvasTag call.
 */
package com.iflytek.lab.widget.bookview.canvas;

import android.graphics.Canvas;

/**
 * 阅读视图的画布，记录最后一次在上面绘制的页面
 */
public class HMCanvas extends Canvas {

    private Object canvasTag;

    public void setCanvasTag(Object tag) {
        this.canvasTag = tag;
    }
}
