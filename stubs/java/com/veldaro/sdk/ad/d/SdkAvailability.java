package com.veldaro.sdk.ad.d;

import android.content.Context;

/**
 * Stand-in for the veldaro ad SDK's probes for third-party ad SDKs (shrunk package, not in the
 * project, served by no registry): none of those SDKs is in the app.
 */
public class SdkAvailability {

    public static boolean isZkSdkExist() {
        return false;
    }

    public static boolean isTCashSdkExist() {
        return false;
    }

    public static boolean isVivoSdkExist() {
        return false;
    }

    public static boolean isXiaomiSdkExist(Context context) {
        return false;
    }

    public static boolean isOppoSdkExist() {
        return false;
    }

    public static boolean isAdmobSdkExist() {
        return false;
    }

    public static boolean is4399SdkExist() {
        return false;
    }

    public static boolean isDuokuSdkExist() {
        return false;
    }
}
