package com.mob4399.adunion;

import android.content.Context;

import com.mob4399.adunion.listener.OnAuInitListener;

/**
 * Stand-in for the 4399 AdUnion ad SDK, which no registry serves: it never starts and reports
 * that through the listener's onFailed.
 */
public class AdUnionSDK {

    public static void init(Context context, String appId, OnAuInitListener listener) {
        if (listener != null) {
            listener.onFailed("4399 ad SDK not available");
        }
    }
}
