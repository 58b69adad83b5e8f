package com.alnedex.hmreader.app.biz.share;

import android.content.Context;

/**
 * 分享到其他应用（微信、QQ 等）
 */
public interface IShareModule {

    /** Shares the app's picture; the outcome goes to the callback. */
    void shareImage(Context context, ShareCallback callback);
}
