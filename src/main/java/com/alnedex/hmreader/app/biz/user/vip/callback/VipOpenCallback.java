package com.alnedex.hmreader.app.biz.user.vip.callback;

/**
 * 开通 VIP 的结果：1 失败，2 取消，3 成功
 */
public interface VipOpenCallback {

    void onResult(int result);
}
