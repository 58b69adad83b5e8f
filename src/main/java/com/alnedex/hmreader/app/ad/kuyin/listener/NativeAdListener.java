/*
 * Receives native ad results: a list of wrapped ads on success, click notifications afterwards,
 * and failures through the inherited onAdLoadFailed.
 */
package com.alnedex.hmreader.app.ad.kuyin.listener;

import com.alnedex.hmreader.app.ad.kuyin.bean.INativeAd;

import java.util.ArrayList;

public interface NativeAdListener extends AdLoadListener {

    /**
     * 广告加载成功
     */
    void onNativeAdLoaded(int adType, ArrayList<INativeAd> adList);

    /**
     * 点击广告时调用
     */
    void onAdClicked();


}
