package com.veldaro.sdk.core;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the core of the veldaro ad SDK (not in the project, served by no registry): holds
 * the app id and key given to a module and the application context. The core's server is not
 * reached, so no ad config and no channel ever arrive.
 */
public class APCore {

    private static String appID;
    private static String appKey;
    private static Context context;

    /** The core's global switch (shrunk name); it changes nothing in the stand-in. */
    public static void a(boolean value) {
    }

    public static String getAppID() {
        return appID;
    }

    public static String getAppKey() {
        return appKey;
    }

    static void setAppIdAndKey(String id, String key) {
        appID = id;
        appKey = key;
    }

    /** No channel comes from the core's server. */
    public static String getChannelID(Context context) {
        return null;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /** The core tracks no activity here. */
    public static Activity getActivity() {
        return null;
    }
}
