package com.alnedex.hmreader.app.ad.kuyin.bean;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

/**
 * 原生广告：一条已加载的信息流广告
 */
public interface INativeAd {

    String getAdTitle();

    /** 广告图片地址 */
    String getContentImg();

    /** 广告来源，显示在广告标记里；没有时为空 */
    String getAdSource();

    /** The user tapped the ad at the given points. */
    void onAdClick(Activity activity, View view, Point touchDown, Point touchUp);

    /** Lets taps on the view count as taps on the ad. */
    void registerViewForInteraction(ViewGroup view);

    /** The ad's view is on screen (exposure). */
    void onAdShowed(View view);

    void onDestroy();
}
