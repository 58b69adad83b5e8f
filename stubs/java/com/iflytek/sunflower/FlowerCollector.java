package com.iflytek.sunflower;

import android.content.Context;

/**
 * Stand-in for iFlytek's statistics SDK "sunflower" (not available). It has no online parameters:
 * each one reads as null.
 */
public class FlowerCollector {

    public static String getOnlineParams(Context context, String key) {
        return null;
    }
}
