package com.veldaro.sdk.ad.utils;

import android.view.ViewGroup;

/**
 * Sizes of ad views inside their container.
 */
public class DisplayUtils {

    /**
     * Scales params (the ad's own size) to the container's width, keeping the ad's aspect ratio.
     * For example a 640 x 960 ad in a 320 px wide container becomes 320 x 480. Sizes that are not
     * positive are left as they are.
     */
    public static void applyLayoutParams(ViewGroup container, ViewGroup.LayoutParams params) {
        int containerWidth = container.getWidth();
        if (containerWidth > 0 && params.width > 0 && params.height > 0) {
            params.height = (int) ((long) params.height * containerWidth / params.width);
            params.width = containerWidth;
        }
    }
}
