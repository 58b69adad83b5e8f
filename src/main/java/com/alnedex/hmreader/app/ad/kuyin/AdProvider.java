/*
 * Abstract base that each ad platform extends: subclasses must report their type, initialise with
 * a platform id and release resources, and may override the three load methods. A load method that
 * is not overridden loads nothing and reports failure code 1000 with a blocked message, tagged
 * with getAdType(), to a non-null listener. Subclasses also call these defaults when they refuse a
 * load.
 */
package com.alnedex.hmreader.app.ad.kuyin;

import android.content.Context;
import android.view.ViewGroup;

import com.alnedex.hmreader.app.ad.kuyin.listener.NativeAdListener;
import com.alnedex.hmreader.app.ad.kuyin.listener.RewardVideoListener;
import com.alnedex.hmreader.app.ad.kuyin.listener.SplashAdListener;

/**
 * 广告API抽象类,不同平台的广告实现该抽象类
 */
public abstract class AdProvider {

    /**
     * 设置广告类型，默认不做处理
     */
    public void setAdType(int adType) {
    }

    /**
     * 获取广告类别
     */
    public abstract int getAdType();

    /**
     * 初始化广告
     */
    public abstract void init(Context context, String platformAdId, boolean isDebug, String groupId);

    /**
     * The default splash load ignores the context, id and container, and only notifies the
     * listener.
     */
    public void loadSplashAd(Context context, String adId, ViewGroup container, SplashAdListener splashListener) {
        if (splashListener != null) {
            splashListener.onAdLoadFailed(getAdType(), 1000, "广告加载被阻止");
        }
    }

    /**
     * 释放广告
     */
    public abstract void destroy();

    public void loadNativeAd(Context context, NativeAdListener nativeAdListener, String adId, int count) {
        if (nativeAdListener != null) {
            nativeAdListener.onAdLoadFailed(getAdType(), 1000, "广告加载被阻止");
        }
    }

    /**
     * 加载激励视频奖励类广告
     */
    public Object loadRewardVideoAd(Context context, String rewardId, RewardVideoListener listener) {
        if (listener != null) {
            listener.onAdLoadFailed(getAdType(), 1000, "广告加载被阻止");
        }
        return null;
    }


}
