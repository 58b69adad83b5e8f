package com.alnedex.hmreader.app.biz.book.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 阅读页与应用其他页面之间的通知
 */
public class ReadRouter {

    /** Local broadcast telling the reader that the night mode changed. */
    public static final String ACTION_NIGHT_MODE = "com.alnedex.hmread.CHANGE_NIGHT_MODE";

    /**
     * @param fromReader whether the reader itself switched the mode
     * @param mode       1 night, 0 day
     */
    public static void notifyNightMode(boolean fromReader, int mode) {
        Intent intent = new Intent(ACTION_NIGHT_MODE);
        intent.putExtra("fromReader", fromReader);
        intent.putExtra("mode", mode);
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
    }
}
