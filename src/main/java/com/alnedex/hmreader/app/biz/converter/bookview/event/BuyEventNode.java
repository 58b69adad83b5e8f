/*
 * Marks the area of a chargeable chapter's buy button. A click inside it that a model accepts
 * calls onPageRequested with this node's renderer, so the chapter is requested again.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.RectF;

import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.listener.BookViewListener;

/**
 * 购买按钮的点击区域：点击后重新请求该章节并购买
 */
public class BuyEventNode extends ClickEventNode {

    public BuyEventNode(PageRenderer renderer, RectF rect, ChapterPageInfo pageInfo) {
        super(renderer, rect, pageInfo);
    }

    @Override
    protected void onClick(BookViewListener listener) {
        listener.onPageRequested(renderer);
    }
}
