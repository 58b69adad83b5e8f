package com.alnedex.hmreader.app.biz.book.backaudio.core.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 听书背景音：保存背景音的设置项（如服务器下发的默认音量、背景音列表）
 */
public class BackAudioPlayer {

    private static final String PREFS_NAME = "back_audio";

    private static final BackAudioPlayer INSTANCE = new BackAudioPlayer();

    public static BackAudioPlayer getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return HMApp.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Starts reading the saved settings from disk, so listening need not wait for them. */
    public void initialize() {
        prefs();
    }

    /** Stores a setting; a null value removes it. */
    public void put(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }
}
