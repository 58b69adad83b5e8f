/*
 * Shares one content to a chosen channel through the share module of UserManager. Set the content
 * and the callback first. Each shareTo method reads them at the moment it is called and passes
 * them, with its channel, to IShareModule.shareContent.
 */
package com.alnedex.hmreader.app.biz.share.manager;

import android.content.Context;

import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.domain.ShareContent;

/**
 * 把一份内容分享到某个渠道，结果交给回调
 */
public class ShareManager {

    /**
     * Channel codes passed unchanged to IShareModule.shareContent.
     */
    public static final int CHANNEL_WECHAT = 1;
    public static final int CHANNEL_WECHAT_MOMENTS = 2;
    public static final int CHANNEL_QQ = 3;
    public static final int CHANNEL_QZONE = 4;

    private final Context context;
    private ShareContent shareContent;
    private ShareCallback shareCallback;

    public ShareManager(Context context) {
        this.context = context;
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void shareToWechat() {
        share(CHANNEL_WECHAT);
    }

    public void shareToWechatMoments() {
        share(CHANNEL_WECHAT_MOMENTS);
    }

    public void shareToQQ() {
        share(CHANNEL_QQ);
    }

    public void shareToQZone() {
        share(CHANNEL_QZONE);
    }

    /**
     * A content or callback never set is passed as null. Setters may change them between shares,
     * and each share uses the values of that moment.
     */
    private void share(int channel) {
        UserManager.getShareModule().shareContent(context, shareContent, channel, shareCallback);
    }
}
