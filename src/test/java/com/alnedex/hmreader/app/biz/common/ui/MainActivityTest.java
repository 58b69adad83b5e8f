package com.alnedex.hmreader.app.biz.common.ui;

import android.view.KeyEvent;
import android.view.View;

import com.alnedex.hmreader.R;
import com.facebook.soloader.SoLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUpHost() {
        // Robolectric gives the app no native library folder; Fresco's loader (shelf covers) is told so.
        SoLoader.setInTestMode();
    }

    @Test
    public void startShowsMainScreen() {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ activity = controller.get();
        FirstRun.accept(activity);
        assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(android.arch.lifecycle.Lifecycle.State.RESUMED));
        assertNotNull(activity.tabLayout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
    }

    @Test
    public void firstBackAsksForSecond() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FirstRun.accept(activity);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
