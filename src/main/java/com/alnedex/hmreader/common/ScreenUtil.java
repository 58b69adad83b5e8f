package com.alnedex.hmreader.common;

import android.util.DisplayMetrics;

import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 屏幕尺寸与书架封面的解码尺寸
 */
public class ScreenUtil {

    /** The shelf shows three covers a row. */
    private static final int COVERS_PER_ROW = 3;

    /** A cover's width in pixels: a third of the screen width. */
    public static int getCoverWidth() {
        DisplayMetrics metrics = HMApp.getApp().getResources().getDisplayMetrics();
        return metrics.widthPixels / COVERS_PER_ROW;
    }

    /** A cover's height in pixels, at the 3:4 shape of book covers. */
    public static int getCoverHeight() {
        return getCoverWidth() * 4 / 3;
    }

    public static int getScreenWidth() {
        return HMApp.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return HMApp.getApp().getResources().getDisplayMetrics().heightPixels;
    }
}
