/*
 * Loads and shows a single exit-time native ad for an activity. loadExitAd starts a request
 * through a new AppicAdImpl and marks a load as pending. The caller's listener later passes the ad
 * to showExitAd, which clears that mark, keeps the ad as the current one and opens an
 * ExitAdDialog. The dialog's callbacks route exit, click, display and dismiss events back to the
 * ad and to the two listeners. destroy releases the ad currently kept.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.listener.NativeAdListener;

import java.util.List;

public class AdController {

    private Activity activity;
    private ExitListener exitListener;

    private AdService adService;
    /**
     * True from the start of loadExitAd until showExitAd runs, so overlapping requests are
     * refused.
     */
    private boolean adLoading;
    private NativeAd nativeAd;
    private CancelListener cancelListener;

    public AdController(Activity activity, ExitListener exitListener) {
        this.activity = activity;
        this.exitListener = exitListener;
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Returns false when it starts a request, and true when one is already pending; in that case
     * the listener passed in is ignored.
     */
    public boolean loadExitAd(NativeAdListener listener) {
        boolean result = true;
        if (!adLoading) {
            adLoading = true;
            String appicExitAdId = activity.getString(R.string.appic_exit_ad_placeid);
            adService = new AppicAdImpl();
            adService.loadNativeAd(activity, listener, appicExitAdId, 1);
            result = false;
        }

        return result;
    }

    public void showExitAd(final NativeAd nativeAd, CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        adLoading = false;

        // With a null ad nothing is shown, but the pending mark is still cleared and the cancel
        // listener stored.
        if (nativeAd != null) {
            // A different earlier ad is destroyed before it is replaced; passing the same instance
            // again keeps it alive.
            if (this.nativeAd != null && this.nativeAd != nativeAd) {
                this.nativeAd.destroy();
            }
            this.nativeAd = nativeAd;

            String adFlag = activity.getString(R.string.ad_flag);
            // A non-empty flag from the ad is formatted into the placeholder string; AppicNativeAd
            // returns null here, so its dialogs keep the default flag.
            if (!TextUtils.isEmpty(nativeAd.getAdFlag())) {
                adFlag = String.format(activity.getString(R.string.ad_flag_placeholder), nativeAd.getAdFlag());
            }
            new ExitAdDialog(activity, nativeAd.getImageUrl(), adFlag,
                    new ExitAdDialog.ExitAdListener() {
                        @Override
                        public void onExit() {
                            if (exitListener != null) {
                                exitListener.onAdExit();
                            }
                        }

                        @Override
                        public void onAdClick(int adSequenceNumber, View clickView, Point downPoint, Point upPoint) {
                            nativeAd.handleClick(activity, clickView, downPoint, upPoint);
                        }

                        @Override
                        public void onAdShown(View adView, ViewGroup moreContainer, ViewGroup adContainer) {
                            // Both containers are bound before registerView, which for
                            // AppicNativeAd makes the SDK show the ad.
                            nativeAd.bindContainer(adContainer);
                            nativeAd.bindContainer(moreContainer);
                            nativeAd.registerView(adView);
                        }

                        // Only ad type 8 binds views this way.
                        @Override
                        public void bindAdViews(View adImageView, List<View> clickViews) {
                        }

                        @Override
                        public void onDismiss() {
                            // The field is read when the dialog is dismissed, so a later
                            // showExitAd call replaces the listener that an earlier dialog would
                            // notify.
                            if (AdController.this.cancelListener != null) {
                                AdController.this.cancelListener.onCancelled();
                            }
                        }
                    }, 9003).show();
        }
    }

    public interface ExitListener {
        void onAdExit();
    }

    public interface CancelListener {
        void onCancelled();
    }

}
