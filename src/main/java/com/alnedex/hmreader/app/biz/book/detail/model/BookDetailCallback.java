/*
 * Main-thread callbacks of a book-detail query: start and finish around it, then either the detail
 * with the user's discount or the error.
 */
package com.alnedex.hmreader.app.biz.book.detail.model;

import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * 查询书籍详情的回调，都在主线程
 */
public interface BookDetailCallback {

    void onStart();

    void onFinish();

    void onSuccess(BookDetailInfo bookDetailInfo, DiscountInfo discountInfo);

    void onError(IflyException exception);
}
