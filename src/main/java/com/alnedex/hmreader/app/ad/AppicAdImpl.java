/*
 * Implements AdService on top of the com.veldaro ad SDK. initSdk and initCore set the SDK up.
 * showSplashAd and loadNativeAd build SDK ad objects whose callbacks are forwarded to the app's
 * listeners with adType 3, and each loaded native ad is wrapped in AppicNativeAd. The current
 * splash ad and the latest list of native ads are kept in fields so that destroy can release them.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldaro.sdk.ad.APAD;
import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.core.APCore;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.ad.listener.NativeAdListener;
import com.alnedex.hmreader.app.ad.listener.SplashAdListener;

import java.util.ArrayList;
import java.util.List;

public class AppicAdImpl implements AdService {

    private List<NativeAd> nativeAds;
    private com.veldaro.sdk.ad.splash.SplashAd splashAd;
    /**
     * Zero until setSplashTimeout is called; showSplashAd passes it unchanged to show3.
     */
    private int splashTimeout;
    private int adWidth = 640;
    private int adHeight = 960;
    private int loadState = 0;

    public void initSdk(Context context, String appid, boolean requestLocation, String key) {
        APCore.a(false);
        // The SDK is initialised with the application context taken from the given context, not
        // with the context itself.
        APAD.init(context.getApplicationContext(), appid, key);
        APAD.setIsMobileNetworkDirectlyDownload(false);
    }

    @Override
    public void setSplashTimeout(int timeout) {
        splashTimeout = timeout;
    }

    @Override
    public void showSplashAd(Context context, String placeId, ViewGroup container, final SplashAdListener listener) {
        // Runs on every call, before the Activity and container checks below.
        APAD.useDefaultConfigForSplashIfNoConfigExist(context, placeId);
        // The SDK splash needs an Activity and a LinearLayout container. With any other pair the
        // call does nothing, and the listener gets no callback either.
        if (context instanceof Activity && container instanceof LinearLayout) {
            container.removeAllViews();
            // An earlier splash ad gets destroy() before the field is overwritten, so this class
            // holds only one splash instance.
            if (splashAd != null) {
                splashAd.destroy();
            }
            // Each SDK callback is passed on with adType 3; a failure also carries code 0 and the
            // SDK's message.
            splashAd = new com.veldaro.sdk.ad.splash.SplashAd((Activity) context, placeId, new com.veldaro.sdk.ad.listener.AdClickListener() {
                @Override
                public void onLoaded(APBaseAD apBaseAD, String slotId) {
                    if (listener != null) {
                        listener.onSplashAdDismissed(3);
                    }
                }

                @Override
                public void onClicked(APBaseAD apBaseAD, String slotId) {
                    if (listener != null) {
                        listener.onSplashAdPresent(3);
                    }
                }

                @Override
                public void onClosed(APBaseAD apBaseAD, String slotId) {
                    if (listener != null) {
                        listener.onSplashAdClicked(3);
                    }
                }

                @Override
                public void onFailed(APBaseAD apBaseAD, String slotId, String message) {
                    if (listener != null) {
                        listener.onAdLoadFailed(3, 0, message);
                    }
                }
            });
            // The timeout is read here, so setSplashTimeout must come before this call to take
            // effect.
            splashAd.show3((LinearLayout) container, splashTimeout);
        }
    }

    @Override
    public void loadNativeAd(Context context, final NativeAdListener listener, String placeId, int size) {
        // Nothing is requested and no callback follows unless the context is an Activity and size
        // is at least 1. A larger size still yields at most one ad.
        if (context instanceof Activity && size >= 1) {
            final com.veldaro.sdk.ad.nativead.NativeAD nativeAD = new com.veldaro.sdk.ad.nativead.NativeAD((Activity) context, placeId,
                    new com.veldaro.sdk.ad.listener.AdCallbackListener() {
                @Override
                public void onClicked(APBaseAD apBaseAD, String slotId) {
                    // The loaded ad arrives through this callback. It is wrapped in AppicNativeAd,
                    // and the one-element list replaces nativeAds so that destroy releases it.
                    ArrayList<NativeAd> ads = new ArrayList<>();
                    if (apBaseAD != null) {
                        Log.e("third_ad_AppicAdImpl", "加载成功的几维原生广告位id：" + apBaseAD.getSlotId());
                        NativeAd nativeAd = new AppicNativeAd((com.veldaro.sdk.ad.nativead.NativeAD) apBaseAD);
                        ads.add(nativeAd);
                        nativeAds = ads;
                        if (listener != null) {
                            listener.onAdLoaded(3, ads);
                        }
                    }
                }

                @Override
                public void onReady(APBaseAD apBaseAD) {}

                @Override
                public void onLoadFailed(APBaseAD apBaseAD, String message) {}

                @Override
                public void onExposed(APBaseAD apBaseAD) {}

                // Errors are reported with adType 3 and code 0.
                @Override
                public void onError(APBaseAD apBaseAD, String slotId, String message) {
                    if (listener != null) {
                        listener.onAdLoadFailed(3, 0, message);
                    }
                }

                @Override
                public void onClosed(APBaseAD apBaseAD, String slotId) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });

            // Format and size (adWidth x adHeight, 640 x 960) are set before load() starts the
            // request.
            nativeAD.setStyle(com.veldaro.sdk.ad.nativead.NativeAdStyle.RAW);
            nativeAD.setAdSize(adWidth, adHeight);
            nativeAD.load();
        }
    }

    public void initCore(Context context, Application application) {
        com.veldaro.sdk.core.a_2.a(context, application);
    }

    @Override
    public void destroy() {
        // Releases the current splash ad and each non-null ad from the latest native load; the
        // fields still hold their references afterwards.
        if (splashAd != null) {
            splashAd.destroy();
        }
        if (ListUtils.isNotEmpty(nativeAds)) {
            for (NativeAd nativeAd : nativeAds) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
            }
        }
    }

}
