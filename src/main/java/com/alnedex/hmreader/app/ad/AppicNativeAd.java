/*
 * Adapts one SDK native ad object to the app's NativeAd interface. It forwards display, container
 * binding, the image URL and release to that object, and it tolerates a null wrapped object.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

public class AppicNativeAd implements NativeAd {

    private com.veldaro.sdk.ad.nativead.NativeAD nativeAd;

    public AppicNativeAd(com.veldaro.sdk.ad.nativead.NativeAD nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * The view argument is not read; registering only tells the SDK ad to show.
     */
    @Override
    public void registerView(View adView) {
        if (nativeAd != null) {
            nativeAd.show();
        }
    }

    /**
     * Has no body, so click events routed here have no effect.
     */
    @Override
    public void handleClick(Activity activity, View view, Point downPoint, Point upPoint) {
    }

    @Override
    public String getImageUrl() {
        if (nativeAd != null) {
            return nativeAd.getImageUrl();
        }
        // Empty string rather than null when there is no wrapped ad.
        return "";
    }

    /**
     * Always null, so AdController falls back to its default flag text.
     */
    @Override
    public String getAdFlag() {
        return null;
    }

    @Override
    public void bindContainer(ViewGroup adContainer) {
        if (nativeAd != null) {
            nativeAd.bindContainer(adContainer);
        }
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd.onRelease();
        }
    }
}
