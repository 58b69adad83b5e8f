/*
 * Defines the callback a chapter purchase reports to. onPaySuccess carries both the chapter bought
 * and the server's order details, and onPayError carries the failure as an IflyException.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * 购买章节的过程：开始、成功（买到的章节和订单）、失败，最后总是结束
 */
public interface PayCallback {

    void onPayStart();

    void onPaySuccess(TextChapter chapter, OrderChapterInfo orderChapterInfo);

    void onPayError(IflyException e);

    void onPayEnd();
}
