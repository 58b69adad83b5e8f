package com.iflytek.lab.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;

import java.lang.reflect.Method;

/**
 * Notch (display cut-out) facts. Huawei and Oppo report them through their own system APIs;
 * other devices through the window's DisplayCutout (Android 9+, when an attached activity is
 * given).
 */
public class ScreenCompat {

    private static final String TAG = "ScreenCompat";

    public static boolean hasNotchInScreenForHuawei(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = util.getMethod("hasNotchInScreen");
            return (Boolean) method.invoke(util);
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception e) {
            Logging.d(TAG, "hasNotchInScreenForHuawei: " + e);
            return false;
        }
    }

    /**
     * The notch height in pixels on Huawei devices, 0 when there is none.
     */
    public static int getNotchHeightForHuawei(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = util.getMethod("getNotchSize");
            int[] size = (int[]) method.invoke(util);
            return size != null && size.length > 1 ? size[1] : 0;
        } catch (ClassNotFoundException e) {
            return 0;
        } catch (Exception e) {
            Logging.d(TAG, "getNotchHeightForHuawei: " + e);
            return 0;
        }
    }

    /**
     * Whether an Oppo device declares a notched screen; UNKNOWN when it can't be asked.
     */
    public static Boolean3 hasNotchOppo(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")
                    ? Boolean3.TRUE : Boolean3.FALSE;
        } catch (Exception e) {
            Logging.d(TAG, "hasNotchOppo: " + e);
            return Boolean3.UNKNOWN;
        }
    }

    /**
     * The notch width and height in pixels on Oppo devices, from the system property
     * "ro.oppo.screen.heteromorphism" ("left,top:right,bottom"); null when it is not set.
     */
    public static IntPair getNotchSizeOppo(Context context) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            String value = (String) get.invoke(properties, "ro.oppo.screen.heteromorphism");
            if (StringUtils.isBlank(value)) {
                return null;
            }
            String[] corners = value.trim().split(":");
            String[] leftTop = corners[0].split(",");
            String[] rightBottom = corners[1].split(",");
            int width = Integer.parseInt(rightBottom[0].trim()) - Integer.parseInt(leftTop[0].trim());
            int height = Integer.parseInt(rightBottom[1].trim()) - Integer.parseInt(leftTop[1].trim());
            return new IntPair(width, height);
        } catch (Exception e) {
            Logging.d(TAG, "getNotchSizeOppo: " + e);
            return null;
        }
    }

    public static boolean hasNotch(Context context) {
        return hasNotchInScreenForHuawei(context) || hasNotchOppo(context) == Boolean3.TRUE || cutoutTop(context) > 0;
    }

    /**
     * The notch height in pixels, 0 when the screen has no notch or it can't be told.
     */
    public static int getNotchHeight(Context context) {
        if (hasNotchInScreenForHuawei(context)) {
            return getNotchHeightForHuawei(context);
        }
        if (hasNotchOppo(context) == Boolean3.TRUE) {
            IntPair size = getNotchSizeOppo(context);
            return size == null ? 0 : size.second;
        }
        return cutoutTop(context);
    }

    private static int cutoutTop(Context context) {
        if (Build.VERSION.SDK_INT >= 28 && context instanceof Activity && ((Activity) context).getWindow() != null) {
            View decor = ((Activity) context).getWindow().getDecorView();
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            return cutout == null ? 0 : cutout.getSafeInsetTop();
        }
        return 0;
    }
}
