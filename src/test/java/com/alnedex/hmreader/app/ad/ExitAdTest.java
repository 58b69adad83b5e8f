package com.alnedex.hmreader.app.ad;

import android.app.Activity;

import com.alnedex.hmreader.app.ad.kuyin.bean.INativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The exit ad on leaving the main screen when no ad loads: the failure reaches the listener, no
 * dialog is shown, and the next exit may ask again once showAd had its null ad.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void configuredExitAdFailsAndShowsNoDialog() {
        NativeAdPresenter presenter = new NativeAdPresenter(activity, new NativeAdPresenter.AdExitListener() {
            @Override
            public void onAdExit() {
                events.add("exit");
            }
        });
        com.alnedex.hmreader.app.ad.kuyin.listener.NativeAdListener listener =
                new com.alnedex.hmreader.app.ad.kuyin.listener.NativeAdListener() {
                    @Override
                    public void onNativeAdLoaded(int adType, ArrayList<INativeAd> adList) {
                        events.add("loaded");
                    }

                    @Override
                    public void onAdClicked() {
                        events.add("clicked");
                    }

                    @Override
                    public void onAdLoadFailed(int adType, int code, String msg) {
                        events.add("failed " + adType);
                    }
                };

        assertFalse(presenter.requestAd(listener));
        assertEquals("[failed 8]", events.toString());
        // still pending: a second back press starts nothing until showAd clears it
        assertTrue(presenter.requestAd(listener));

        presenter.showAd(null, null);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(presenter.requestAd(listener));
        assertEquals("[failed 8, failed 8]", events.toString());
    }

    @Test
    public void appicExitAdFailsThroughTheSdkCallback() {
        AdController controller = new AdController(activity, new AdController.ExitListener() {
            @Override
            public void onAdExit() {
                events.add("exit");
            }
        });
        com.alnedex.hmreader.app.ad.listener.NativeAdListener listener =
                new com.alnedex.hmreader.app.ad.listener.NativeAdListener() {
                    @Override
                    public void onAdLoaded(int adType, ArrayList<NativeAd> nativeAds) {
                        events.add("loaded");
                    }

                    @Override
                    public void onAdClicked() {
                        events.add("clicked");
                    }

                    @Override
                    public void onAdLoadFailed(int adType, int code, String message) {
                        events.add("failed " + adType + " " + code + " " + message);
                    }
                };

        assertFalse(controller.loadExitAd(listener));
        assertEquals("[failed 3 0 no config found.]", events.toString());
        assertTrue(controller.loadExitAd(listener));

        controller.showExitAd(null, null);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(controller.loadExitAd(listener));
    }
}
