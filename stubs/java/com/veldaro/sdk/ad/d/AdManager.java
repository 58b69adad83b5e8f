package com.veldaro.sdk.ad.d;

import android.content.Context;

/**
 * Stand-in for the veldaro ad SDK's reader of the stored "AdConfig" module config (shrunk package,
 * not in the project, served by no registry). The config only comes from the SDK's server, which
 * cannot be had: there is none, and no third-party id is configured.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isNotEmpty() {
        return false;
    }

    public static String getZkID() {
        return null;
    }

    public static String getTCashID() {
        return null;
    }

    public static String getVivoAppID() {
        return null;
    }

    public static String getXiaomiAppID() {
        return null;
    }

    public static String getOppoAppID() {
        return null;
    }

    public static String getAdmobAppID() {
        return null;
    }

    public static String get4399AppID() {
        return null;
    }
}
