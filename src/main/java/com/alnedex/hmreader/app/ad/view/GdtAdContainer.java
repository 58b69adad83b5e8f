/*
 * Subclass of the SDK's NativeAdContainer with its code and XML-inflation constructors.
 * GdtNativeAd casts the view it binds to back to NativeAdContainer.
 */
package com.alnedex.hmreader.app.ad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * 优量汇自渲染广告的容器
 */
public class GdtAdContainer extends NativeAdContainer {

    public GdtAdContainer(Context context) {
        super(context);
    }

    public GdtAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
