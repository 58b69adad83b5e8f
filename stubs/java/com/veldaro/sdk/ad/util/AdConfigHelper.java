package com.veldaro.sdk.ad.util;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the veldaro ad SDK's reader of the stored "AdConfig" module config (not in the
 * project, served by no registry). The config only comes from the SDK's server, which cannot be
 * had: there is none, so every load ends in the SDK's own "no config found." failure.
 */
public class AdConfigHelper {

    private static final AdConfigHelper INSTANCE = new AdConfigHelper();

    public static AdConfigHelper getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isNotEmpty() {
        return false;
    }

    public static int getRetryCount(String key) {
        return 0;
    }

    public static int getReloadDelay(String key) {
        return 0;
    }

    public static boolean isTypeEnabled(String key) {
        return false;
    }

    public static int getRequestTimeout() {
        return 0;
    }

    public static boolean isAdEnabled() {
        return false;
    }

    public static String getSlotType(String slotId) {
        return null;
    }

    public static Map<String, Object> getMediationConfig(String slotId) {
        return null;
    }

    public static Map<String, Object> getAppConfig() {
        return null;
    }
}
