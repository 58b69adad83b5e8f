/*
 * Singleton over one private SharedPreferences file, fetched through HMApp.getApp() on each call.
 * getLong returns the default when the key is absent. putLongAsync uses apply, so it returns
 * before the value reaches disk.
 */
package com.alnedex.hmreader.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 应用级的设置项，写入不等待存盘完成
 */
public class AppPreferences {

    private static final String PREFS_NAME = "app_prefs";

    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return HMApp.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void putLongAsync(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
