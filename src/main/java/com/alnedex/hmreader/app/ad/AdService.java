/*
 * Ad provider contract: set the splash timeout before showing a splash ad into a container, load
 * native ads asynchronously through a listener, and call destroy to release them.
 */
package com.alnedex.hmreader.app.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.alnedex.hmreader.app.ad.listener.NativeAdListener;
import com.alnedex.hmreader.app.ad.listener.SplashAdListener;

public interface AdService {

    void setSplashTimeout(int timeout);

    void showSplashAd(Context context, String placeId, ViewGroup container, SplashAdListener listener);

    void loadNativeAd(Context context, NativeAdListener listener, String placeId, int size);

    void destroy();
}
