/*
 * Receives loaded native ads and clicks, plus load failures through AdLoadListener, each tagged
 * with adType.
 */
package com.alnedex.hmreader.app.ad.listener;

import com.alnedex.hmreader.app.ad.NativeAd;

import java.util.ArrayList;

public interface NativeAdListener extends AdLoadListener {

    void onAdLoaded(int adType, ArrayList<NativeAd> nativeAds);

    void onAdClicked();
}
