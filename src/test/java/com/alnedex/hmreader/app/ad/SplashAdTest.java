/*
 * Loads a splash ad through two paths while no ad is available: the provider that
 * AdProviderFactory builds and AppicAdImpl after initSdk. Each checks that onAdLoadFailed is the
 * only callback and that the container ends with no children. Because setUp puts one plain View in
 * the container, a child count of 0 shows that the load path cleared the container itself, not
 * just that it added nothing. Events are checked right after the call, without running any looper,
 * so both paths report their failure before the load call returns.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.kuyin.AdProvider;
import com.alnedex.hmreader.app.ad.kuyin.AdProviderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A splash ad that does not load tells its listener, so the splash moves on without it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private Activity activity;
    private LinearLayout container;
    /**
     * New per test instance; each callback appends one tag, so the expected string lists the whole
     * sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The placeholder child makes the final zero-children check meaningful: it must have been
        // removed.
        container = new LinearLayout(activity);
        container.addView(new View(activity));
    }

    @Test
    public void configuredSplashReportsFailure() {
        // platform "2" of the config, as SplashPresenter.loadAd asks for it
        AdProvider provider = AdProviderFactory.createProvider(8);
        // The same container goes both as argument and from getContainer(), so either route the
        // provider takes ends in the checked view.
        provider.loadSplashAd(activity, activity.getString(R.string.ylh_gdt_splash_adplace_id), container,
                new com.alnedex.hmreader.app.ad.kuyin.listener.SplashAdListener() {
                    @Override
                    public LinearLayout getContainer() {
                        return container;
                    }

                    @Override
                    public void onSplashAdPresent(int adType) {
                        events.add("present");
                    }

                    @Override
                    public void onSplashAdDismissed(int adType) {
                        events.add("dismissed");
                    }

                    @Override
                    public void onSplashAdClicked(int adType) {
                        events.add("clicked");
                    }

                    @Override
                    public void onAdLoadFailed(int adType, int code, String msg) {
                        events.add("failed " + adType);
                    }
                });
        // The reported type is the same number the factory was asked for.
        assertEquals("[failed 8]", events.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void appicSplashFailsThroughTheSdkCallback() {
        AppicAdImpl adService = new AppicAdImpl();
        // The SDK is set up with empty strings and false before the load; the later failure text
        // is this path's message when it finds no config.
        adService.initSdk(activity, "", false, "");
        adService.showSplashAd(activity, activity.getString(R.string.appic_splash_adplace_id), container,
                new com.alnedex.hmreader.app.ad.listener.SplashAdListener() {
                    @Override
                    public LinearLayout getContainer() {
                        return container;
                    }

                    @Override
                    public void onSplashAdPresent(int adType) {
                        events.add("present");
                    }

                    @Override
                    public void onSplashAdClicked(int adType) {
                        events.add("clicked");
                    }

                    @Override
                    public void onSplashAdDismissed(int adType) {
                        events.add("dismissed");
                    }

                    @Override
                    public void onAdLoadFailed(int adType, int code, String message) {
                        events.add("failed " + adType + " " + code + " " + message);
                    }
                });
        // One failure entry with type, code and message joined by spaces, and no present, click or
        // dismiss tags.
        assertEquals("[failed 3 0 no config found.]", events.toString());
        assertEquals(0, container.getChildCount());
        // Released only after the checks, so a failing assertion skips this call.
        adService.destroy();
    }
}
