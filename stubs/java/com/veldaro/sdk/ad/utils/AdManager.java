package com.veldaro.sdk.ad.utils;

import android.app.Activity;

/**
 * Stand-in for the veldaro ad SDK's slot settings reader (not in the project, served by no
 * registry). The settings only come from the SDK's server, which cannot be had: no slot has a
 * config and no time is set.
 */
public class AdManager {

    public static void setActivity(Activity activity) {
    }

    public static Object getSlotConfig(String slotId) {
        return null;
    }

    public static int getTimeoutSeconds() {
        return 0;
    }

    public static int getCountdownSeconds() {
        return 0;
    }
}
