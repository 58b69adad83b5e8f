/*
 * Exercises the exit ad when no ad can be had, through NativeAdPresenter and AdController directly
 * and through MainActivity_ with a shadowed SDK. Each listener callback appends a short tag to
 * events, so a whole callback sequence is checked with one comparison against events.toString().
 * In the direct tests a load call returns false and reports the failure at once, a repeat call
 * returns true and adds no tag, and only showAd or showExitAd with null arguments lets the next
 * call report again. The last test needs ShadowEmptyNativeAd in place before MainActivity_ is
 * built, which its Config annotation provides.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.view.KeyEvent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.kuyin.bean.INativeAd;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.facebook.soloader.SoLoader;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The exit ad on leaving the main screen when no ad loads: the failure reaches the listener, no
 * dialog is shown, and the next exit may ask again once showAd had its null ad. An answer without
 * an ad lets the back key go on to the exit toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {

    /**
     * A bare Activity from setUp that the direct tests pass as host, so no app screen takes part
     * in them.
     */
    private Activity activity;
    /**
     * JUnit makes a new test instance per test method, so this list starts empty in each test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is able to show a
        // dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void configuredExitAdFailsAndShowsNoDialog() {
        // Both direct tests end without an "exit" tag in their last events check, so neither a
        // failed load nor a null showAd reaches this callback.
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

        // The failure is checked without running the looper, so requestAd must report it before it
        // returns.
        assertFalse(presenter.requestAd(listener));
        assertEquals("[failed 8]", events.toString());
        // still pending: a second back press starts nothing until showAd clears it
        assertTrue(presenter.requestAd(listener));

        // After this, two failures in all from three requests proves that the second,
        // true-returning request reported nothing.
        presenter.showAd(null, null);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(presenter.requestAd(listener));
        assertEquals("[failed 8, failed 8]", events.toString());
    }

    /** The SDK answers with one entry that the provider drops, so the app gets an empty ad list. */
    @Implements(NativeUnifiedAD.class)
    public static class ShadowEmptyNativeAd {
        @RealObject
        private NativeUnifiedAD real;

        @Implementation
        protected void loadData(int count) {
            // The listener the app handed to the real NativeUnifiedAD, read from its private field
            // named listener.
            NativeADUnifiedListener listener = ReflectionHelpers.getField(real, "listener");
            // A one-element list holding null, not an empty list, so the provider's own dropping
            // of entries is exercised.
            listener.onADLoaded(Collections.<NativeUnifiedADData>singletonList(null));
        }
    }

    @Test
    @Config(shadows = ShadowEmptyNativeAd.class)
    public void backAfterAnEmptyAdAnswerShowsTheExitToast() {
        SoLoader.setInTestMode();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FirstRun.accept(main);
        // Both the down and the up event are sent, as a real back press delivers them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The toast shows that the back key went on to its exit step after the load answered
        // without an ad.
        assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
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

        // Same false, then true, then false sequence as the presenter test; this path reports code
        // 0 with the message shown.
        assertFalse(controller.loadExitAd(listener));
        assertEquals("[failed 3 0 no config found.]", events.toString());
        assertTrue(controller.loadExitAd(listener));

        // The call is made with no ad or view, as after a failed load, and must still leave the
        // next load free to ask again.
        controller.showExitAd(null, null);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(controller.loadExitAd(listener));
    }
}
