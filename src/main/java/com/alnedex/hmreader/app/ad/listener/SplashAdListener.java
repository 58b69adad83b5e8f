/*
 * Receives splash ad presentation, click and dismissal events tagged with adType, plus load
 * failures through AdLoadListener.
 */
package com.alnedex.hmreader.app.ad.listener;

import android.widget.LinearLayout;

public interface SplashAdListener extends AdLoadListener {

    LinearLayout getContainer();

    void onSplashAdPresent(int adType);

    void onSplashAdClicked(int adType);

    void onSplashAdDismissed(int adType);

}
