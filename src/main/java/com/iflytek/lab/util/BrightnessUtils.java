/*
 * Reads and sets the brightness of one window without changing the system setting.
 */
package com.iflytek.lab.util;

import android.view.Window;
import android.view.WindowManager;

/**
 * 窗口亮度
 */
public class BrightnessUtils {

    /** 窗口亮度 0..1；负数为跟随系统 */
    public static float getBrightness(Window window) {
        return window.getAttributes().screenBrightness;
    }

    /** 设置窗口亮度 0..1；负数为跟随系统 */
    public static void setBrightness(Window window, float brightness) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Negative input maps to BRIGHTNESS_OVERRIDE_NONE. Other values are clamped to 0.01..1,
        // e.g. 0 becomes 0.01 and 1.5 becomes 1.
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(0.01f, Math.min(1f, brightness));
        // The changed attributes take effect only once they are set back on the window.
        window.setAttributes(params);
    }
}
