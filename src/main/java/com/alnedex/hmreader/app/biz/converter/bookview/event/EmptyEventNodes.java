/*
 * Gives a page that has no buttons a freshly built CompositeBookViewEvent as its event node.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.CompositeBookViewEvent;

/**
 * 没有点击区域的页面
 */
public class EmptyEventNodes {

    /** 一个不处理任何点击的区域 */
    public static BookViewEventNode create() {
        return new CompositeBookViewEvent();
    }
}
