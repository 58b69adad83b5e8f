/*
 * Converts between dp, sp and px with the display metrics of the context's resources, reads the
 * screen size and status bar height, and switches an activity's full-screen flag. Every conversion
 * reads the metrics through the private metrics helper.
 */
package com.iflytek.lab.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Unit conversion and screen metrics from the context's display metrics.
 */
public class CommonUtils {

    /**
     * Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp2px_float(context, dp));
    }

    public static float dp2px_float(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static int sp2px(Context context, float sp) {
        // sp also scales with the user's font size setting, so the same number can give more
        // pixels than dp2px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    public static int px2dp(Context context, float px) {
        // Divides by density and rounds, e.g. 15 px at density 1.5 gives 10 dp.
        return Math.round(px / metrics(context).density);
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The height of the system status bar, 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the platform's dimension resources. getIdentifier returns 0 when
        // no such resource exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Shows the activity full screen (status bar hidden) or leaves full screen.
     */
    public static void changeFullScreenState(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
