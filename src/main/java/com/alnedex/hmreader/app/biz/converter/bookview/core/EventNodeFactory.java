/*
 * Hands a page with no clickable area the event node from EmptyEventNodes, so its clicks go
 * unhandled.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.core;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.EmptyEventNodes;

/**
 * 页面点击区域的创建
 */
public class EventNodeFactory {

    /** 不处理点击的区域 */
    public static BookViewEventNode create() {
        return EmptyEventNodes.create();
    }
}
