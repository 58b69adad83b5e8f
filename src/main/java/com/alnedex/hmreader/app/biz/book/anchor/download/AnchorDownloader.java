/*
 * Holds the activity and the failure callback for downloading an offline anchor's voice. The
 * constructor is private, so instances are made only through create.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download;

import android.app.Activity;

/**
 * 离线主播发音资源的下载；下载失败时运行 onFailed
 */
public class AnchorDownloader {

    private final Activity activity;
    private final Runnable onFailed;

    private AnchorDownloader(Activity activity, Runnable onFailed) {
        this.activity = activity;
        this.onFailed = onFailed;
    }

    public static AnchorDownloader create(Activity activity, Runnable onFailed) {
        return new AnchorDownloader(activity, onFailed);
    }
}
