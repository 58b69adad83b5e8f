/*
 * Drives the main screen's last tab under Robolectric against a local MockWebServer whose answers
 * each test fills by path. setUp points the app's server URL preference at that server before the
 * main activity is built, accepts the first-run step, then clicks the tab. Tests sign in through
 * the sign-in screen, then open settings or the profile from the intents the main screen starts,
 * building each as its own activity. Network results arrive on other threads, so tests poll with
 * short sleeps and main-looper idles until a toast or user state shows up.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.ServerRequests;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.common.ui.FeedBackActivity_;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.common.ui.TssqAboutActivity;
import com.alnedex.hmreader.app.biz.common.ui.TssqSettingActivity;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.user.login.SignInActivity;
import com.alnedex.hmreader.common.util.UpdateCache;
import com.facebook.soloader.SoLoader;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab: sign-in through the account stand-in, the header, and the settings reached from it. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher reads this map from the server's own thread on every request, hence the
     * concurrent map; an answer put during a test applies to the next matching request.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the encoded path is matched, so a query string is ignored: a request to
                // "/update/check?x=1" gets the body stored under "/update/check". A path with no
                // answer gets 404.
                String body = answers.get(request.getRequestUrl().encodedPath());
                return body != null ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Must come before the main activity is built, so the app's requests go to this server
        // from the start.
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FirstRun.accept(main);
        LinearLayout tabs = main.findViewById(R.id.tabLayout);
        // The tab layout's last child is taken as the mine tab; idling afterwards lets the tab's
        // work settle before tests look for its views.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // the check's answer stays for the process: later tests start without one
        UpdateCache.updateMsg = null;
        // The server is a field, and JUnit makes a new instance per test, so each test starts and
        // stops its own server.
        server.shutdown();
    }

    @Test
    public void signInShowsTheMaskedPhoneAndLogoutAsksFirst() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        signIn();

        assertTrue(UserManager.getInstance().isLogin());
        // The phone 13812345678 entered in signIn shows as "138" + "****" + "5678", with the
        // middle four digits hidden.
        assertEquals("138****5678", ((TextView) main.findViewById(R.id.nickName)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());

        TssqSettingActivity settings = openSettings();
        TextView logout = findText(settings, R.string.set_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // The left button declines the logout; the right button, clicked below, confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_left).performClick();
        assertTrue(UserManager.getInstance().isLogin());

        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_right).performClick();
        // Lets the logout's posted work run before the toast and views are checked.
        idle();
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(settings.getString(R.string.exit_login_success), ShadowToast.getTextOfLatestToast());
        // The same logout view is read again, so its change is seen without reopening settings.
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void settingsOpenAboutAndFeedbackCheckUpdatesAndAskBeforePlayingWithOthers() throws Exception {
        TssqSettingActivity settings = openSettings();
        // Put after settings opens, so only the later check-update click reads it; the test
        // expects updateType 1 to end in the no-new-version toast.
        answers.put("/update/check", "{\"updateType\":1}");

        findText(settings, R.string.set_about).performClick();
        // next() pops the oldest started intent, so each click's intent is checked in the order it
        // was started.
        assertEquals(TssqAboutActivity.class.getName(), next(settings).getComponent().getClassName());
        findText(settings, R.string.set_feed_back).performClick();
        assertEquals(FeedBackActivity_.class.getName(), next(settings).getComponent().getClassName());

        ((View) findText(settings, R.string.set_check_update).getParent()).performClick();
        // The check answers off the main thread, so this waits at most 50 × 20 ms = 1 s, idling
        // the main looper each round so the posted toast can appear.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(settings.getString(R.string.update_no_new_version), ShadowToast.getTextOfLatestToast());

        View playWithOther = settings.findViewById(R.id.playwithother_switch);
        // Turning the switch on asks first: the left button leaves the preference false, the right
        // one sets it true.
        playWithOther.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_left).performClick();
        assertFalse(PreferenceUtils.getInstance().getBoolean("pref_playwithother"));
        playWithOther.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_right).performClick();
        assertTrue(PreferenceUtils.getInstance().getBoolean("pref_playwithother"));
        // Turning it off shows no dialog, so the preference is read right after the click.
        playWithOther.performClick();
        assertFalse(PreferenceUtils.getInstance().getBoolean("pref_playwithother"));
    }

    @Test
    public void profileShowsTheChosenGenderAndSendsItsCode() throws Exception {
        signIn();
        // The answer the profile's save request gets.
        answers.put("/user/modify", "{\"code\":\"0\"}");
        main.findViewById(R.id.user_info_layout).performClick();
        // Robolectric does not start activities by itself, so the profile is built from the intent
        // the header click started.
        MineInformationActivity profile = Robolectric.buildActivity(MineInformationActivity.class, next(main)).setup().get();
        TextView sex = profile.findViewById(R.id.sex_text);
        // A freshly signed-in user has no gender, so the field is empty.
        assertEquals("", sex.getText().toString());

        profile.findViewById(R.id.sex_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_female).performClick();
        // Female is sent to the server as value=2 in the request body.
        assertTrue(ServerRequests.take(server, "/user/modify").getBody().readUtf8().contains("value=2"));
        // The user's gender changes only after the server answer, so this waits up to 1 s.
        for (int i = 0; i < 50 && !UserManager.getUser().isFemale(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("2", UserManager.getUser().getUserSex());
        assertEquals("女", sex.getText().toString());
    }

    private void signIn() {
        main.findViewById(R.id.user_info_layout).performClick();
        // Returns the intent main started for result, with its request code; returnResult uses
        // that code to give the result back to main.
        ShadowActivity.IntentForResult started = FirstRun.takeStarted(main);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText("138123");
        signIn.findViewById(R.id.sign_in_submit).performClick();
        assertFalse(signIn.isFinishing());
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText("13812345678");
        signIn.findViewById(R.id.sign_in_submit).performClick();
        // Hands the finished screen's result to main under the original request, which is what
        // signs the user in there.
        FirstRun.returnResult(main, started, signIn);
    }

    private TssqSettingActivity openSettings() {
        main.findViewById(R.id.setting_btn).performClick();
        Intent intent = next(main);
        assertEquals(TssqSettingActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the screen sees whatever extras main put in it.
        return Robolectric.buildActivity(TssqSettingActivity.class, intent).setup().get();
    }

    private static Intent next(android.app.Activity activity) {
        // Robolectric returns null when no started intent is left, so a missing start fails at
        // getComponent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text view of the screen that shows this text. */
    private static TextView findText(android.app.Activity activity, int textId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Searches the whole window for views whose text contains the string; the first match is
        // taken, and no match throws on get(0).
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    private static void idle() {
        // Robolectric's main thread runs posted work only when idled, so this runs everything
        // queued so far.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
