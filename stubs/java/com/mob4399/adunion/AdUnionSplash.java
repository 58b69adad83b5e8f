package com.mob4399.adunion;

import android.app.Activity;
import android.view.ViewGroup;

import com.mob4399.adunion.listener.OnAuSplashAdListener;

/**
 * Stand-in for the 4399 AdUnion ad SDK, which no registry serves: no splash ad ever loads; a load
 * reports the failure through the listener's onSplashLoadFailed.
 */
public class AdUnionSplash {

    public void loadSplashAd(Activity activity, ViewGroup container, String posId, OnAuSplashAdListener listener) {
        if (listener != null) {
            listener.onSplashLoadFailed("no ad");
        }
    }
}
