/*
 * Provider-neutral native ad used by AdController: an image URL and flag to display, containers
 * and a view to bind, click handling, and release.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

public interface NativeAd {

    void registerView(View adView);

    void handleClick(Activity activity, View view, Point downPoint, Point upPoint);

    String getImageUrl();

    String getAdFlag();

    void bindContainer(ViewGroup adContainer);

    void destroy();

}
