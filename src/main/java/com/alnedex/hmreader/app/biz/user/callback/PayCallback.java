package com.alnedex.hmreader.app.biz.user.callback;

/**
 * 购买下载章节的结果
 */
public interface PayCallback {

    /** 买到了 */
    void onPaySuccess();

    /** 购买结束，0 为成功 */
    void onPayResult(int code);
}
