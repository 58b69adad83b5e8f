/*
 * Loads splash, native and reward video ads through the com.qq.e ad SDK and relays its callbacks
 * to this package's listeners, tagging each with type 8. init must run first because it stores the
 * app id in a static field that every load passes to the SDK. Each load first checks AdSwitch and,
 * if the switch is enabled, hands off to the AdProvider default, which reports failure code 1000
 * without touching the SDK. Native loads keep their wrapped ads in nativeAds so that destroy can
 * release them; splash and reward objects are not retained.
 */
package com.alnedex.hmreader.app.ad.kuyin.provider;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.alnedex.hmreader.app.ad.kuyin.AdProvider;
import com.alnedex.hmreader.app.ad.kuyin.AdSwitch;
import com.alnedex.hmreader.app.ad.kuyin.bean.GdtNativeAd;
import com.alnedex.hmreader.app.ad.kuyin.bean.INativeAd;
import com.alnedex.hmreader.app.ad.kuyin.listener.NativeAdListener;
import com.alnedex.hmreader.app.ad.kuyin.listener.RewardVideoListener;
import com.alnedex.hmreader.app.ad.kuyin.listener.SplashAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GdtAdProvider extends AdProvider {
    /**
     * Static, so it is shared by every GdtAdProvider instance; the last init call wins, and loads
     * made before any init pass null as the app id.
     */
    private static String appId;

    @Override
    public Object loadRewardVideoAd(Context context, String rewardId, RewardVideoListener listener) {
        // Delegates to createRewardVideo, widening its RewardVideoAD result (or null when blocked)
        // to Object.
        return createRewardVideo(context, rewardId, listener);
    }

    /**
     * Replaced by each native load whose SDK list is non-empty, so destroy only reaches the ads
     * from the most recent such load.
     */
    private List<INativeAd> nativeAds;


    @Override
    public int getAdType() {
        // Matches case 8 in AdProviderFactory and the type passed to every listener callback in
        // this class.
        return 8;
    }

    @Override
    public void init(Context context, String platformAdId, boolean isDebug, String groupId) {
        // Only the platform id is kept; the context, debug flag and group id are ignored.
        appId = platformAdId;
    }

    @Override
    public void loadSplashAd(Context context, String adId, ViewGroup container, final SplashAdListener splashListener) {
        // With the switch on, the base class reports code 1000 and no SDK object is created.
        if(AdSwitch.getInstance().getEnabled()) {
            super.loadSplashAd(context, adId, container, splashListener);
            return;
        }
        // Clears anything left in the container before the SDK renders the splash into it.
        if(container != null) {
            container.removeAllViews();
        }
        // The context is cast to Activity, so a context that is not an Activity throws
        // ClassCastException here.
        SplashAD splashAD = new SplashAD((Activity) context, appId, adId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if(splashListener != null) {
                    splashListener.onSplashAdDismissed(8);
                }
                Logging.i("third_ad_GdtAdImpl", "开屏广告关闭：adId = " + adId);
            }

            @Override
            public void onNoAD(AdError adError) {
                // A null error is reported as code 0 with a no-ad message instead of being
                // dereferenced.
                if(adError != null) {
                    if(splashListener != null) {
                        splashListener.onAdLoadFailed(8, adError.getErrorCode(), adError.getErrorMsg());
                    }
                    Logging.i("third_ad_GdtAdImpl", "开屏广告加载失败：adId = " + adId + "," + adError.getErrorCode() + "," + adError.getErrorMsg());
                }
                else {
                    if(splashListener != null) {
                        splashListener.onAdLoadFailed(8, 0, "无广告");
                    }
                    Logging.i("third_ad_GdtAdImpl", "开屏广告加载失败：adId = " + adId);
                }

            }

            @Override
            public void onADPresent() {
                if(splashListener != null) {
                    splashListener.onSplashAdPresent(8);
                }
                Logging.i("third_ad_GdtAdImpl", "开屏广告加载成功：adId = " + adId);
            }

            @Override
            public void onADClicked() {
                if(splashListener != null) {
                    splashListener.onSplashAdClicked(8);
                }
                Logging.i("third_ad_GdtAdImpl", "开屏广告点击：adId = " + adId);
            }

            @Override
            public void onADTick(long millisUntilFinished) {

            }

            @Override
            public void onADExposure() {
                Logging.i("third_ad_GdtAdImpl", "开屏广告曝光：adId = " + adId);
            }
        });
        // Starts the fetch and display in the container; outcomes arrive only through the
        // callbacks above.
        splashAD.fetchAndShowIn(container);
    }

    @Override
    public void loadNativeAd(Context context, final NativeAdListener adListener, final String adId, final int count) {
        if(AdSwitch.getInstance().getEnabled()) {
            super.loadNativeAd(context, adListener, adId, count);
            return;
        }
        final NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, appId, adId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null or empty result goes through onNoAD(null), which reports code 0.
                if(ListUtils.isNotEmpty(list)) {
                    ArrayList<INativeAd> nativeAdArrayList = new ArrayList<>();
                    for(NativeUnifiedADData nativeUnifiedADData : list) {
                        if(nativeUnifiedADData == null) {
                           continue;
                        }
                        // Null entries and pattern-type-2 entries are skipped and do not count
                        // toward count.
                        if (nativeUnifiedADData.getAdPatternType() == 2) {        // 不处理模式类型为 2 的广告
                            continue;
                        }
                        nativeAdArrayList.add(new GdtNativeAd(nativeUnifiedADData));
                        // Each kept ad gets its own event listener, so later clicks reach
                        // adListener.onAdClicked and errors after the load surface as load
                        // failures.
                        nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
                            @Override
                            public void onADExposed() {
                                Logging.i("third_ad_GdtAdImpl", "原生自渲染2.0广告曝光：adId = " + adId);
                            }

                            @Override
                            public void onADClicked() {
                                if(adListener != null) {
                                    adListener.onAdClicked();
                                }
                                Logging.i("third_ad_GdtAdImpl", "原生自渲染2.0广告点击：adId = " + adId);
                            }

                            @Override
                            public void onADError(AdError adError) {
                                // NativeADEventListener has no onNoAD, so this call resolves to
                                // the enclosing NativeADUnifiedListener's method and reports
                                // through adListener.onAdLoadFailed.
                                onNoAD(adError);
                            }

                            @Override
                            public void onADStatusChanged() {
                            }
                        });
                        // Stops once count ads are kept. With count 3 and five SDK items where the
                        // second is null, the loop ends after the fourth item with three ads. A
                        // count of 0 or less never matches, so every acceptable item is kept.
                        if(ListUtils.size(nativeAdArrayList) == count) {
                            break;
                        }
                    }
                    // Stored even when filtering left the list empty, replacing the earlier batch.
                    nativeAds = nativeAdArrayList;
                    if(adListener != null) {
                        // The listener may receive an empty list if every item was null or of type
                        // 2; this is still reported as a success.
                        adListener.onNativeAdLoaded(8, nativeAdArrayList);
                    }
                    Logging.i("third_ad_GdtAdImpl", "原生自渲染2.0广告加载成功" + nativeAdArrayList.size() + "条：adId = " + adId);

                }
                else {
                    onNoAD(null);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if(adError != null) {
                    if(adListener != null) {
                        adListener.onAdLoadFailed(8, adError.getErrorCode(), adError.getErrorMsg());
                    }
                    Logging.i("third_ad_GdtAdImpl", "原生自渲染2.0广告加载失败：adId = " + adId + "," + adError.getErrorCode() + "," + adError.getErrorMsg());
                }
                else {
                    if(adListener != null) {
                        adListener.onAdLoadFailed(8, 0, "原生广告加载失败");
                    }
                    Logging.i("third_ad_GdtAdImpl", "原生自渲染2.0广告加载失败：adId = " + adId);
                }

            }
        });

        //广告加载数量最多为10
        nativeUnifiedAD.loadData(count > 10 ? 10 : count);
        // Results reach the caller only through the callbacks above. A count above 10 was clamped
        // to 10 for the request, but the loop still compares against the unclamped count: with
        // count 15 the SDK is asked for 10, size never reaches 15, and every acceptable item is
        // kept.
        Logging.i("third_ad_GdtAdImpl", "原生自渲染2.0广告加载开始：adId = " + adId);
    }


    /**
     * Returns null after the switch-blocked failure has been reported; otherwise returns the
     * RewardVideoAD after loadAD has been called. Nothing in this class displays it.
     */
    public RewardVideoAD createRewardVideo(Context context, String rewardId, RewardVideoListener listener) {
        RewardVideoAD rewardVideoAD = null;
        if(AdSwitch.getInstance().getEnabled()) {
            super.loadRewardVideoAd(context, rewardId, listener);
            return rewardVideoAD;
        }

        // The listener's matching methods receive onADLoad, onVideoCached, onADShow and onReward,
        // and onError becomes onAdLoadFailed with type 8; exposure, click, completion and close
        // are only logged.
        rewardVideoAD = new RewardVideoAD(context, appId, rewardId, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
                Logging.d("third_ad_GdtAdImpl", "onADLoad: ");
            }

            @Override
            public void onVideoCached() {
                if (listener != null) {
                    listener.onVideoCached();
                }
                Logging.d("third_ad_GdtAdImpl", "onVideoCached: ");
            }

            @Override
            public void onADShow() {
                if (listener != null) {
                    listener.onAdShown();
                }
                Logging.d("third_ad_GdtAdImpl", "onADShow: ");
            }

            @Override
            public void onADExpose() {
                Logging.d("third_ad_GdtAdImpl", "onADExpose: ");
            }

            @Override
            public void onReward() {
                if (listener != null) {
                    listener.onReward();
                }
                Logging.d("third_ad_GdtAdImpl", "onReward: ");
            }

            @Override
            public void onADClick() {
                Logging.d("third_ad_GdtAdImpl", "onADClick: ");
            }

            @Override
            public void onVideoComplete() {
                Logging.d("third_ad_GdtAdImpl", "onVideoComplete: ");
            }

            @Override
            public void onADClose() {
                Logging.d("third_ad_GdtAdImpl", "onADClose: ");
            }

            @Override
            public void onError(AdError error) {
                if (listener != null) {
                    listener.onAdLoadFailed(8, error.getErrorCode(), error.getErrorMsg());
                }
                String msg = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg());
                Logging.d("third_ad_GdtAdImpl", "onError: " + msg);
            }
        });
        Logging.d("third_ad_GdtAdImpl", "激励视频广告开始加载");
        rewardVideoAD.loadAD();
        return rewardVideoAD;
    }

    @Override
    public void destroy() {
        // Releases only the native ads from the last stored batch, through each wrapper's
        // onDestroy; null entries are skipped and the list itself is kept.
        if(ListUtils.isNotEmpty(nativeAds)) {
            for(INativeAd nativeAd : nativeAds) {
                if(nativeAd != null) {
                    nativeAd.onDestroy();
                }
            }
        }
    }
}
