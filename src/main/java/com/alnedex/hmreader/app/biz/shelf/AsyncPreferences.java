/*
 * Reads and writes booleans in the shelf's private SharedPreferences file. Writes use apply, which
 * updates memory at once and stores to disk in the background.
 */
package com.alnedex.hmreader.app.biz.shelf;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 书架的设置项，写入不等待存盘完成
 */
public class AsyncPreferences {

    private static final String PREFS_NAME = "shelf_prefs";

    private static final AsyncPreferences INSTANCE = new AsyncPreferences();

    public static AsyncPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on each call; Android keeps one SharedPreferences object per file name, so this
     * stays cheap.
     */
    private SharedPreferences prefs() {
        return HMApp.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBooleanAsync(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
