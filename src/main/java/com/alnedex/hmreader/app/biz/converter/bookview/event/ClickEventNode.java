/*
 * Turns a tap inside one rectangle of a page into a call on the page's BookViewListener. Both the
 * down and the up point must fall inside the rectangle. The listener comes from the PageFlag at
 * click time, and subclasses choose which listener method onClick calls.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.listener.BookViewListener;

/**
 * 听书标记的点击区域：点击后打开听书
 */
public class ClickEventNode implements BookViewEventNode {

    protected final PageRenderer renderer;
    protected final RectF rect;
    protected final PageFlag flag;

    public ClickEventNode(PageRenderer renderer, RectF rect, PageFlag flag) {
        this.renderer = renderer;
        this.rect = rect;
        this.flag = flag;
    }

    /**
     * Handled only when both the down and the up point lie in the rect and a model takes the click.
     */
    @Override
    public boolean handleEvent(MotionEvent down, MotionEvent up) {
        // A missing rect or event, or a gesture that starts or ends outside the rect, is left to
        // other nodes, e.g. a swipe that begins on the button.
        if (rect == null || down == null || up == null
                || !rect.contains(down.getX(), down.getY()) || !rect.contains(up.getX(), up.getY())) {
            return false;
        }
        // The listener is read at each click rather than stored, and a missing flag or listener
        // makes the click unhandled.
        BookViewListener listener = flag == null ? null : flag.getBookViewListener();
        if (listener == null) {
            return false;
        }
        onClick(listener);
        return true;
    }

    /**
     * The default action resets the renderer; BuyEventNode, PayEventNode and ErrorRetryEventNode
     * replace it.
     */
    protected void onClick(BookViewListener listener) {
        listener.onRendererReset(renderer);
    }
}
