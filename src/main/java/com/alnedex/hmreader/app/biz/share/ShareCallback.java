package com.alnedex.hmreader.app.biz.share;

import java.util.HashMap;

/**
 * 分享的过程与结果；type 为分享渠道
 */
public interface ShareCallback {

    default void onChannelSelected(int type) {
    }

    void onCancel(String content, int type);

    void onComplete(String content, int type, HashMap<String, Object> extras);

    void onError(String content, int type, Throwable throwable);

    /** The share sheet closed without a channel; position of the channel last pointed at. */
    default void onChannelCancel(int position) {
    }
}
