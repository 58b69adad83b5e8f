package com.alnedex.hmreader.app.biz.config;

/**
 * Build-wide switches of the app.
 */
public class AppConfig {

    /**
     * Whether screens draw under a translucent status bar and keep a status-bar-high space at the
     * top themselves. This build keeps the status bar above the screens, coloured by
     * HMBaseActivity.setImmersiveStatusBar, on every screen alike.
     */
    private static final boolean TRANSLUCENT_STATUS_BAR = false;

    public static boolean isTranslucentStatusBarEnabled() {
        return TRANSLUCENT_STATUS_BAR;
    }
}
