/*
 * Wraps android.util.Log behind one on/off switch shared by every level. The switch is decided
 * lazily: setEnabled fixes it, and otherwise the first isEnabled call after the application object
 * exists copies IflyHelper.isDebug().
 */
package com.iflytek.lab.util;

import android.util.Log;

import com.iflytek.lab.IflyApplication;

/**
 * Log front of the lab library. Logs go to android.util.Log while the switch is on; the switch
 * starts in the state of the app's debuggable flag.
 */
public class Logging {

    /**
     * Null means not decided yet. Once set, the value is reused by every later call.
     */
    private static Boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        if (enabled == null) {
            // Before the application object is available the answer is false, but nothing is
            // stored, so a later call can still pick up the debuggable flag.
            if (IflyApplication.getApp() == null) {
                return false;
            }
            enabled = IflyHelper.isDebug();
        }
        return enabled;
    }

    public static void d(String tag, String msg) {
        if (isEnabled()) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isEnabled()) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (isEnabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isEnabled()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isEnabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isEnabled()) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
