package com.alnedex.hmreader.app.ad.kuyin.bean;

import android.content.Context;
import android.view.View;

import com.alnedex.hmreader.app.ad.view.GdtAdContainer;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

/**
 * 优量汇自渲染广告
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

    /** Binds the ad into the container; a tap on one of the clickable views is the ad's click. */
    public void bindAdToView(Context context, GdtAdContainer container, List<View> clickableViews) {
        adData.bindAdToView(context, container, null, clickableViews);
    }

    @Override
    public void onDestroy() {
        adData.destroy();
    }
}
