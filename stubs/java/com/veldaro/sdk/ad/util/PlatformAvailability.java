package com.veldaro.sdk.ad.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Stand-in for the veldaro ad SDK's probes for the ad networks it mediates (not in the project,
 * served by no registry): none of those networks' SDKs is in the app.
 */
public class PlatformAvailability {

    public static boolean isGdtAvailable() {
        return false;
    }

    public static boolean isInmobiAvailable() {
        return false;
    }

    public static boolean isToutiaoAvailable() {
        return false;
    }

    public static boolean isZkAvailable() {
        return false;
    }

    public static boolean isVungleAvailable() {
        return false;
    }

    public static boolean isUnityAvailable() {
        return false;
    }

    public static boolean isTcashAvailable() {
        return false;
    }

    public static boolean isVivoAvailable() {
        return false;
    }

    public static boolean isOppoAvailable() {
        return false;
    }

    public static boolean isMeizuAvailable() {
        return false;
    }

    public static boolean isXiaomiAvailable(Activity activity) {
        return false;
    }

    public static boolean isAdmobAvailable() {
        return false;
    }

    public static boolean is4399Available() {
        return false;
    }

    public static boolean isBaiduAvailable() {
        return false;
    }

    public static boolean hasDependency(String className) {
        return false;
    }

    /** True when the activity holds every permission of the list. */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        if (activity == null) {
            return false;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
