/*
 * Marks the area of the retry button on a failed page. A click inside it that a model accepts
 * calls onPageRetry with this node's renderer.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.RectF;

import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.listener.BookViewListener;

/**
 * 加载失败页上重试按钮的点击区域
 */
public class ErrorRetryEventNode extends ClickEventNode {

    public ErrorRetryEventNode(PageRenderer renderer, RectF rect, PageFlag flag) {
        super(renderer, rect, flag);
    }

    @Override
    protected void onClick(BookViewListener listener) {
        listener.onPageRetry(renderer);
    }
}
