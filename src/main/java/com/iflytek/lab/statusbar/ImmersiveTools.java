/*
 * Colours the status bar and navigation bar of an activity's window from colour strings. With a
 * null activity, or below Android 5, both methods do nothing.
 */
package com.iflytek.lab.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

/**
 * System bar colours, Android 5+.
 */
public class ImmersiveTools {

    /**
     * @param color a colour such as "#FFFFFF"
     */
    public static void setStatusBarColor(Activity activity, String color) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw the system bar backgrounds itself, or the colour given to the
            // bar does not show.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            activity.getWindow().setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * @param color a colour such as "#171717"
     */
    public static void setNavigationBarColor(Activity activity, String color) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setNavigationBarColor(Color.parseColor(color));
        }
    }
}
