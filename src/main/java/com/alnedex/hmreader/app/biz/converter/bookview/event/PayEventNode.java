/*
 * Marks the area of the buy button on a pay page. A click inside it that a model accepts calls
 * onPageRequested with this node's renderer.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.RectF;

import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.listener.BookViewListener;

/**
 * 付费页上购买按钮的点击区域：重新请求该章节并购买
 */
public class PayEventNode extends ClickEventNode {

    public PayEventNode(PageRenderer renderer, RectF rect, PageFlag flag) {
        super(renderer, rect, flag);
    }

    @Override
    protected void onClick(BookViewListener listener) {
        listener.onPageRequested(renderer);
    }
}
