package com.iflytek.crashcollect;

import android.content.Context;

import com.iflytek.crashcollect.base.CrashCallback;
import com.iflytek.crashcollect.crashupload.CrashUpLoadRequest;

/**
 * Stand-in for iFlytek's crash collection SDK (not available). It accepts every setting and
 * collects nothing, so no crash is ever reported.
 */
public class CrashCollector {

    public static void init(Context context, String appKey, CrashCallback callback) {
    }

    public static void setUid(String uid) {
    }

    public static void setChannelId(String channelId) {
    }

    public static void setAppVersion(String version) {
    }

    public static void setEnableJavaCrashMonitor(boolean enable) {
    }

    public static void setEnableAnrCrashMonitor(boolean enable) {
    }

    public static void setEnableNativeCrashMonitor(boolean enable) {
    }

    public static void setEnableExceptionMonitor(boolean enable) {
    }

    public static void setEnableUpload(boolean enable, CrashUpLoadRequest request) {
    }
}
