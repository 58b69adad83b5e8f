package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * Stand-in for the Tencent GDT ad SDK: one loaded native ad. The stand-in never loads one.
 */
public interface NativeUnifiedADData {

    int getAdPatternType();

    String getTitle();

    String getImgUrl();

    void setNativeAdEventListener(NativeADEventListener listener);

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickableViews);

    void destroy();
}
