/*
 * Covers the first run with the FirstRun helper. On a fresh install MainActivity_ shows the terms
 * dialog, and accepting it through the intro and the guide clears the new-user flag and sets
 * key_favor. A second MainActivity_ built in the same test then goes straight to the tabs.
 * Refusing the terms needs a second confirmation before the screen finishes, the intro ignores the
 * back key, and the guide lists the server's recommended books and posts the one picked. Only the
 * last test runs its own MockWebServer, which answers the preferences fetch and save and returns
 * 404 for anything else.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import com.alnedex.hmreader.ServerRequests;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.ui.intro.GuideReadPreferencesActivity;
import com.alnedex.hmreader.app.biz.common.ui.intro.IntroActivity;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.user.readpreferences.ReadPreferencesRepository;
import com.alnedex.hmreader.common.util.ConfigUtils;
import com.facebook.soloader.SoLoader;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run: terms and intro before the tabs; the agreement then lets later runs straight in. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUpHost() {
        SoLoader.setInTestMode();
    }

    @Test
    public void acceptingTheTermsStoresTheAgreementAndReachesTheTabs() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // A fresh install must show the terms dialog, so a null here means the splash went without
        // it.
        assertNotNull(FirstRun.waitForTermsOrMain(main));
        assertTrue(ConfigUtils.isNewUser());

        FirstRun.accept(main);

        assertFalse(ConfigUtils.isNewUser());
        assertTrue(PreferenceUtils.getInstance().getBoolean("key_favor", false));
        assertEquals(View.GONE, main.splashContainer.getVisibility());
        assertEquals(View.VISIBLE, main.tabLayout.getVisibility());
        assertFalse(main.isFinishing());
        // FirstRun.accept popped the intro and guide starts it made, so anything left here would
        // be an unexpected extra screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the second run goes straight to the tabs
        MainActivity_ again = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertNull(FirstRun.waitForTermsOrMain(again));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(View.GONE, again.splashContainer.getVisibility());
    }

    @Test
    public void refusingTheTermsNeedsASecondConfirm() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        UseClauseDialog clause = FirstRun.waitForTermsOrMain(main);

        clause.getView().findViewById(R.id.cancel_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The left button of the confirm dialog goes back: the screen stays and the terms dialog
        // stays added.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_left).performClick();
        assertFalse(main.isFinishing());
        assertTrue(clause.isAdded());

        clause.getView().findViewById(R.id.cancel_tv).performClick();
        // The right button confirms the refusal: the screen finishes, the new-user flag stays set,
        // and nothing is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_right).performClick();
        assertTrue(main.isFinishing());
        assertTrue(ConfigUtils.isNewUser());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void introBlocksTheBackKey() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Both the down and the up event are sent, so back handling on either one is covered.
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(intro.isFinishing());
        assertTrue(ConfigUtils.isNewUser());
    }

    @Test
    public void guideSavesTheBooksPickedFromTheServersList() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /user/preferences and /user/preferences/save are answered. The first
                // returns one recommended book with id 7, and the save returns an empty failedIds
                // list.
                String path = request.getRequestUrl().encodedPath();
                if ("/user/preferences".equals(path)) {
                    return new MockResponse().setBody("{\"recommendBooks\":[{\"id\":7,\"name\":\"星河旅人\"}],\"bookIds\":[]}");
                }
                return "/user/preferences/save".equals(path) ? new MockResponse().setBody("{\"failedIds\":[]}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        try {
            MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
            UseClauseDialog clause = FirstRun.waitForTermsOrMain(main);
            // The recommended books are fetched in the background during start. This waits up to
            // five seconds for them to reach the repository before the guide is opened, so the
            // guide can list the book.
            long end = System.currentTimeMillis() + 5000;
            while (ReadPreferencesRepository.getRecommendBooks().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            clause.getView().findViewById(R.id.confirm_tv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, FirstRun.takeStarted(main).intent).setup().get();
            intro.findViewById(R.id.btn_intro_agree).performClick();
            GuideReadPreferencesActivity guide = Robolectric.buildActivity(GuideReadPreferencesActivity.class,
                    FirstRun.takeStarted(intro).intent).setup().get();

            ListView list = guide.findViewById(R.id.list_view);
            assertEquals(1, list.getAdapter().getCount());
            View agree = guide.findViewById(R.id.btn_intro_agree);
            // The agree button stays unclickable until a book is picked; clicking the only row
            // enables it.
            assertFalse(agree.isClickable());
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertTrue(agree.isClickable());

            agree.performClick();
            RecordedRequest save = ServerRequests.take(server, "/user/preferences/save");
            // The save request body carries the picked book's id 7 as bookIds=7.
            assertTrue(save.getBody().readUtf8().contains("bookIds=7"));
            end = System.currentTimeMillis() + 5000;
            // The save answer lands through the main looper, so the loop steps it for up to five
            // seconds until the guide finishes.
            while (!guide.isFinishing() && System.currentTimeMillis() < end) {
                FirstRun.step();
            }
            assertTrue(guide.isFinishing());
            assertTrue(PreferenceUtils.getInstance().getBoolean("key_favor", false));
        } finally {
            server.shutdown();
        }
    }
}
