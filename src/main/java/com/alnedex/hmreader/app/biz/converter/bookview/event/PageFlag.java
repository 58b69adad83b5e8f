package com.alnedex.hmreader.app.biz.converter.bookview.event;

import com.alnedex.hmreader.app.biz.converter.bookview.listener.BookViewListener;

/**
 * 页面的数据来源，点击区域通过它把点击交给阅读模型
 */
public interface PageFlag {

    /** 接收页面点击的阅读模型，可为 null */
    BookViewListener getBookViewListener();
}
