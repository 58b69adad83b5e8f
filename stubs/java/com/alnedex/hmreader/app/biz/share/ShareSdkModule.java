package com.alnedex.hmreader.app.biz.share;

import android.content.Context;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.share.domain.ShareContent;

/**
 * Stand-in for the share SDK behind IShareModule (not available): it accepts each share and does
 * nothing visible; no callback is called, as when the user leaves the share sheet unanswered.
 */
public class ShareSdkModule implements IShareModule {

    @Override
    public void shareImage(Context context, ShareCallback callback) {
    }

    @Override
    public void shareBook(Context context, String userId, IBook book, String desc) {
    }

    @Override
    public void shareActivationReminder(Context context, String url, ShareCallback callback) {
    }

    @Override
    public void shareContent(Context context, ShareContent content, int channel, ShareCallback callback) {
    }

    @Override
    public void shareInviteFriends(Context context, String url, String iconUrl, ShareCallback callback) {
    }

    /** No share ever completes here. */
    @Override
    public boolean hasShared() {
        return false;
    }
}
