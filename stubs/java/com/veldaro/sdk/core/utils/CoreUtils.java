package com.veldaro.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the veldaro ad SDK's core helpers (not in the project, served by no registry). The
 * SDK's server cannot be had: every API request fails through the callback's onFailed, and no
 * module config is kept, so the SDK always finds none.
 */
public class CoreUtils {

    public static void initOnAttachBaseContext(Context context) {
    }

    /** Nothing is stored: module configs only come from the SDK's server. */
    public static void saveModuleConfig(Context context, String configType, JSONObject config, String tag) {
    }

    /** The permissions of the list that are not granted; all of them without an activity. */
    public static String[] getDeniedPermissions(Activity activity, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity == null || activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    public static void requestAPI(Context context, String api, boolean encrypt, Map<String, Object> params, RequestCallback callback) {
        if (callback != null) {
            callback.onStart();
            callback.onFailed("the ad server is not reachable");
            callback.onFinish();
        }
    }

    public static Map<String, Object> buildMap(String[] keys, Object[] values) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }
}
