package com.alnedex.hmreader.app.biz.message.handler;

import android.app.Activity;

/**
 * A message offered to the user when the app comes up, here a web address copied to the
 * clipboard: found, then opened or dismissed.
 */
public interface MessageHandler {

    /** Whether there is something to offer. */
    boolean detectClipboardUrl();

    void openPendingUrl(Activity activity);

    void dismissUrl();
}
