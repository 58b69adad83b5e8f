/*
 * Robolectric tests for the main screen: each builds MainActivity_ through setup and then calls
 * FirstRun.accept on it. The first checks that the activity reached RESUMED, that the tab bar
 * shows and the splash container is gone, and that each tab's title pairs with the fragment class
 * the pager adapter returns at the same index. The second sends one back press and expects the
 * exit tip toast while the activity keeps running.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.websearch.ui.WebSearchBookFragment;
import com.alnedex.hmreader.app.biz.shelf.ui.BookshelfFragment_;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.MineTabFragment;
import com.facebook.soloader.SoLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        // setup drives the activity through create, start and resume, so the lifecycle check below
        // holds only if nothing in that path finishes or pauses it.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ activity = controller.get();
        FirstRun.accept(activity);
        assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(android.arch.lifecycle.Lifecycle.State.RESUMED));
        assertNotNull(activity.tabLayout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        // the tabs of res/raw/tab_config, each with its fragment
        List<String> titles = new ArrayList<>();
        List<Class<?>> fragments = new ArrayList<>();
        // Tab child i and adapter item i are read in the same pass, so the test checks both the
        // order of titles and that tab i maps to fragment i.
        for (int i = 0; i < activity.tabLayout.getChildCount(); i++) {
            titles.add(((TextView) activity.tabLayout.getChildAt(i)).getText().toString());
            fragments.add(((FragmentPagerAdapter) activity.viewPager.getAdapter()).getItem(i).getClass());
        }
        // Titles and fragment classes must match these three in this exact order; adding, removing
        // or reordering a tab changes both lists.
        assertEquals(Arrays.asList("书架", "找书", "我的"), titles);
        assertEquals(Arrays.<Class<?>>asList(BookshelfFragment_.class, WebSearchBookFragment.class, MineTabFragment.class), fragments);
    }

    @Test
    public void firstBackAsksForSecond() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FirstRun.accept(activity);
        // A full press, down then up, is dispatched as a real back key would send it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        // One press only shows the tip; the screen must stay open.
        assertTrue(!activity.isFinishing());
    }
}
