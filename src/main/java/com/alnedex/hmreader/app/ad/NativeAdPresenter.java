/*
 * Loads one native ad from the platform named in the app config and, once the caller hands the
 * loaded ad back, shows it in an ExitAdDialog. requestAd must come before showAd: requestAd sets
 * the requesting flag and the ad type, and showAd clears the flag and passes the type to the
 * dialog. The dialog's callbacks are routed to the ad object for clicks and impressions, to
 * AdExitListener for the exit button, and to ExitCallback for a back press. destroy() releases the
 * ad shown last.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.kuyin.AdProvider;
import com.alnedex.hmreader.app.ad.kuyin.AdProviderFactory;
import com.alnedex.hmreader.app.ad.kuyin.bean.GdtNativeAd;
import com.alnedex.hmreader.app.ad.kuyin.bean.INativeAd;
import com.alnedex.hmreader.app.ad.kuyin.listener.NativeAdListener;
import com.alnedex.hmreader.app.biz.config.ConfigManager;

import java.util.List;

public class NativeAdPresenter {

    private Activity activity;
    private AdProvider adLoader;
    /**
     * Holds the ad currently shown; showAd replaces it and destroys the previous one.
     */
    private INativeAd nativeAd;

    /**
     * Prevents overlapping loads; requestAd sets it and only showAd clears it.
     */
    private boolean requesting;
    private AdExitListener exitDialog;
    private ExitCallback exitCallback;
    /**
     * Provider id chosen in requestAd and later given to the dialog, where the values 3 and 8
     * change the layout and click wiring.
     */
    private int adType;

    public interface AdExitListener {
        void onAdExit();
    }

    public interface ExitCallback {
        void onDismissed();
    }

    public NativeAdPresenter(Activity activity, AdExitListener exitDialog) {
        this.activity = activity;
        this.exitDialog = exitDialog;
    }

    /**
     * Only the most recent ad is released here, because showAd destroys earlier ones as they are
     * replaced.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.onDestroy();
        }
    }

    /**
     * Starts loading an exit ad for the configured platform.
     *
     * @return true if a request was already in progress and nothing was started
     */
    public boolean requestAd(final NativeAdListener listener) {
        // Starts as true, so a call made while a request is pending returns true without touching
        // the loader.
        boolean alreadyRequesting = true;
        if (!requesting) {
            requesting = true;
            String provider = ConfigManager.getConfig().getAdPlatform();
            // The platform config maps to a provider id: "0" to 4, "1" to 3 and "2" to 8. Each
            // branch also reads its own place id string, and adType is set to the same value as
            // the provider id.
            if ("0".equals(provider)) {
                adLoader = AdProviderFactory.createProvider(4);
                String placeId = activity.getString(R.string.iflytek_exit_ad_placeid);
                adType = 4;
                adLoader.loadNativeAd(activity, listener, placeId, 1);
            } else if ("1".equals(provider)) {
                adLoader = AdProviderFactory.createProvider(3);
                String placeId = activity.getString(R.string.appic_exit_ad_placeid);
                adType = 3;
                adLoader.loadNativeAd(activity, listener, placeId, 1);
            } else if ("2".equals(provider)) {
                adLoader = AdProviderFactory.createProvider(8);
                String placeId = activity.getString(R.string.ylh_gdt_exit_ad_placeid);
                adType = 8;
                adLoader.loadNativeAd(activity, listener, placeId, 1);
            }
            alreadyRequesting = false;
        }
        return alreadyRequesting;
    }

    public void showAd(final INativeAd ad, ExitCallback callback) {
        // The callback is kept in a field, so a later showAd replaces the one that an earlier
        // dialog's back press will call.
        exitCallback = callback;
        // Cleared even when ad is null, so a failed load can be retried with requestAd.
        requesting = false;
        if (ad != null) {
            // Showing the same ad again keeps it alive; a different ad causes the old one to be
            // destroyed first.
            if (this.nativeAd != null && this.nativeAd != ad) {
                this.nativeAd.onDestroy();
            }
            this.nativeAd = ad;
            String flag = activity.getString(R.string.ad_flag);
            // An ad with no source gets the plain ad flag text; otherwise the source fills the
            // placeholder string.
            String label = TextUtils.isEmpty(ad.getAdSource()) ? flag : String.format(activity.getString(R
                    .string.ad_flag_placeholder), ad.getAdSource()
            );
            ExitAdDialog dialog = new ExitAdDialog(activity, ad.getContentImg(), label, new ExitAdDialog.ExitAdListener() {
                @Override
                public void onExit() {
                    if (exitDialog != null) {
                        exitDialog.onAdExit();
                    }
                }

                @Override
                public void onAdClick(int clickType, View button, Point touchDown, Point touchEnd) {
                    // clickType is not passed on. The ad receives the tapped view and the recorded
                    // touch points, which may be null.
                    ad.onAdClick(activity, button, touchDown, touchEnd);
                }

                @Override
                public void onAdShown(View adImageView, ViewGroup moreButtonView, ViewGroup adContainer) {
                    // Registers the container and the more button for interaction, then reports
                    // the impression with the image view.
                    ad.registerViewForInteraction(adContainer);
                    ad.registerViewForInteraction(moreButtonView);
                    ad.onAdShowed(adImageView);
                }

                @Override
                public void onDismiss() {
                    if (exitCallback != null) {
                        exitCallback.onDismissed();
                    }
                }

                @Override
                public void bindAdViews(View adImageView, List<View> clickViews) {
                    // Only a GdtNativeAd supports binding; for any other ad this does nothing. It
                    // reads the field, which showAd has already set to this ad before the dialog
                    // is created.
                    if (nativeAd instanceof GdtNativeAd) {
                        ((GdtNativeAd)nativeAd).bindAdToView(activity, adImageView, clickViews);
                    }
                }
            }, adType);
            dialog.show();
        }
    }

}
