package com.veldaro.sdk.ad.platform.nativead;

/**
 * What a platform loader (BaseNativeAd) tells the slot that started it.
 */
public interface NativeAdListener {

    void onLoaded(BaseNativeAd ad);

    void onLoadFailed(BaseNativeAd ad, String message);

    /** The first time the ad is put before the user. */
    void onImpression();

    /** The user tapped the ad; the slot reports this to its own listeners. */
    void onShown(BaseNativeAd ad);

    /** The ad's view has been built. */
    void onReady();

    /** The app put the ad into its container. */
    void onExposed();
}
