package com.veldaro.sdk.ad.platform.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.veldaro.sdk.ad.APBaseAD;

/**
 * Stand-in for the veldaro ad SDK's loader for the zk network (not in the project, served by no
 * registry): no ad loads; every load fails through notifyLoadFailed.
 */
public class ZkNativeAd extends BaseNativeAd {

    /** The view the network renders; none without an ad. */
    public View view;

    public ZkNativeAd(Activity context, APBaseAD.AdType adType, APBaseAD.AdParams params, String slotId, NativeAdListener listener) {
        super(context, adType, params, slotId, listener);
    }

    @Override
    protected void loadAd() {
        notifyLoadFailed("no ad");
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected View createNativeView(ViewGroup container, int width) {
        return null;
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    public String getPlatformTag() {
        return "zk_native";
    }

    @Override
    public void registerClickView(ViewGroup container) {
    }
}
