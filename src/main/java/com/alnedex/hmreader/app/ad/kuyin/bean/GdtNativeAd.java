package com.alnedex.hmreader.app.ad.kuyin.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * 优量汇自渲染广告. The SDK counts exposure and clicks itself on the views given to bindAdToView,
 * so the exposure, click and registration calls of INativeAd have nothing to do.
 */
public class GdtNativeAd implements INativeAd {

    private final NativeUnifiedADData adData;

    public GdtNativeAd(NativeUnifiedADData adData) {
        this.adData = adData;
    }

    @Override
    public String getAdTitle() {
        return adData.getTitle();
    }

    @Override
    public String getContentImg() {
        return adData.getImgUrl();
    }

    /** The SDK draws its own ad mark, so no source is named. */
    @Override
    public String getAdSource() {
        return null;
    }

    @Override
    public void onAdClick(Activity activity, View view, Point touchDown, Point touchUp) {
    }

    @Override
    public void registerViewForInteraction(ViewGroup view) {
    }

    @Override
    public void onAdShowed(View view) {
    }

    /**
     * Binds the ad into the container (a GdtAdContainer); a tap on one of the clickable views is
     * the ad's click.
     */
    public void bindAdToView(Context context, View container, List<View> clickableViews) {
        adData.bindAdToView(context, (NativeAdContainer) container, null, clickableViews);
    }

    @Override
    public void onDestroy() {
        adData.destroy();
    }
}
