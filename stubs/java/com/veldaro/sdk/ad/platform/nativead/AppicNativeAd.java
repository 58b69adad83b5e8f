package com.veldaro.sdk.ad.platform.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.veldaro.sdk.ad.APBaseAD;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the veldaro ad SDK's loader of its own server's ads (not in the project, served by
 * no registry): the server cannot be had, so no ad loads; every load fails through
 * notifyLoadFailed.
 */
public class AppicNativeAd extends BaseNativeAd {

    public enum AdImageType {
        ICON
    }

    public AdImageType imageType;

    private final List<Bitmap> bitmaps = new ArrayList<>();

    public AppicNativeAd(Activity context, APBaseAD.AdType adType, APBaseAD.AdParams params, String slotId, NativeAdListener listener) {
        super(context, adType, params, slotId, listener);
    }

    /** The ad's pictures; empty without an ad. */
    public List<Bitmap> getBitmaps() {
        return bitmaps;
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
        return "veldaro";
    }

    @Override
    public void registerClickView(ViewGroup container) {
    }
}
