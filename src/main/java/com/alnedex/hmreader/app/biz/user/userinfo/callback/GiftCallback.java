/*
 * Delivers the gift query's raw JSON text, or the error that stopped it.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.callback;

import com.iflytek.lab.exception.IflyException;

/**
 * 赠送记录的查询结果：服务器应答的 JSON 文本
 */
public interface GiftCallback {

    void onSuccess(String gifts);

    void onError(IflyException e);
}
