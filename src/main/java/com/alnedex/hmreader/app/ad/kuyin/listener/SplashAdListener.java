/*
 * Callbacks for a splash ad's display, dismissal and click, each tagged with the ad type, plus a
 * container accessor.
 */
package com.alnedex.hmreader.app.ad.kuyin.listener;

import android.widget.LinearLayout;

public interface SplashAdListener extends AdLoadListener {

    LinearLayout getContainer();

    void onSplashAdPresent(int adType);

    void onSplashAdDismissed(int adType);

    void onSplashAdClicked(int adType);

}
