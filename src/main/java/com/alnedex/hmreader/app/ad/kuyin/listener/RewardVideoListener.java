/*
 * Stage callbacks for a reward video, from load and caching through display to reward, plus the
 * inherited failure callback.
 */
package com.alnedex.hmreader.app.ad.kuyin.listener;

public interface RewardVideoListener extends AdLoadListener {

    void onAdLoaded();
    void onVideoCached();
    void onAdShown();
    void onReward();

}
