package com.veldaro.sdk.core.utils;

import android.util.Log;

/**
 * Stand-in for the veldaro ad SDK's logger (not in the project, served by no registry): writes to
 * the Android log.
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
