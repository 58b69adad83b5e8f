/*
 * Holds one shared instance whose calls set AppCompat's process-wide default night mode; the
 * choice isn't stored here, so it lasts only while the process runs.
 */
package com.alnedex.hmreader.app.biz.nightmode;

import android.support.v7.app.AppCompatDelegate;

/**
 * 夜间模式：切换应用各页面的日间、夜间主题
 */
public class NightModeManager {

    private static final NightModeManager INSTANCE = new NightModeManager();

    public static NightModeManager getInstance() {
        return INSTANCE;
    }

    public void enable() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    public void disable() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
