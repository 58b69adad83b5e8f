package com.alnedex.hmreader.app.biz.share;

import android.content.Context;

/**
 * Stand-in for the share SDK behind IShareModule (not available): it accepts each share and does
 * nothing visible; no callback is called, as when the user leaves the share sheet unanswered.
 */
public class ShareSdkModule implements IShareModule {

    @Override
    public void shareImage(Context context, ShareCallback callback) {
    }
}
