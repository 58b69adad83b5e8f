/*
 * Tests the JSInterface that the H5 page screen registers on its WebView under
 * BrowserFragment.JS_BRIDGE_NAME, calling its methods directly as page script would. setUp points
 * the server URL at a MockWebServer that answers from the answers map and otherwise with 404. It
 * then takes the main screen past its first run, opens the last tab, clicks the clone-guide row,
 * builds HMWebViewActivity_ from the started intent and fetches the bridge from its WebView.
 * Bridge calls complete on other threads, so the tests poll with waitFor, which runs the main
 * looper between short sleeps and fails after about five seconds.
 */
package com.alnedex.hmreader.app.biz.common.presenter;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity_;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.user.login.SignInActivity;
import com.alnedex.hmreader.common.util.UpdateCache;
import com.facebook.soloader.SoLoader;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 pages' script bridge, reached from the mine tab's clone-guide page. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher reads this map on the server's thread while tests write it on the test
     * thread, hence a concurrent map.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private MainActivity_ main;
    private HMWebViewActivity_ page;
    private WebView webView;
    private JSInterface bridge;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The key is the encoded path, "?", then the encoded query: page=2 on /h5/hot
                // gives "/h5/hot?page=2". With no query, encodedQuery() is null and the key
                // becomes "/h5/none?null", which is never stored and gets a 404.
                String body = answers.get(request.getRequestUrl().encodedPath() + "?" + request.getRequestUrl().encodedQuery());
                return body != null ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FirstRun.accept(main);
        LinearLayout tabs = main.findViewById(R.id.tabLayout);
        // The mine tab is the last child of the tab layout.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        View row = findText(main, "如何复刻声音");
        // The matched view is the text itself, which may have no click listener, so this climbs
        // parents until one has a listener and clicks that one.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        page = Robolectric.buildActivity(HMWebViewActivity_.class, intent).setup().get();
        idle();
        webView = ((PullToRefreshProgressWebView) page.findViewById(R.id.swipeRefreshLayout)).getRefreshableView();
        // The bridge is kept for all tests. Its methods are called on the test thread, not through
        // script.
        bridge = (JSInterface) shadowOf(webView).getJavascriptInterface(BrowserFragment.JS_BRIDGE_NAME);
    }

    @After
    public void tearDown() throws Exception {
        // UpdateCache.updateMsg is static and may be set by the update check during start, so it
        // is cleared to keep it from reaching the next test.
        UpdateCache.updateMsg = null;
        server.shutdown();
    }

    /**
     * After addBookToShelf, isBookOnShelf turns true and the book's name shows on the first tab
     * once the page is closed. A book with no bookId must show nowhere.
     */
    @Test
    public void addBookToShelfPutsTheBookOnTheShelfTab() throws Exception {
        assertFalse(bridge.isBookOnShelf("h5-1"));

        bridge.addBookToShelf("{\"bookId\":\"h5-1\",\"name\":\"山海经\",\"author\":\"佚名\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bridge.isBookOnShelf("h5-1");
            }
        });

        page.finish();
        LinearLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(main, "山海经").isEmpty();
            }
        });

        // a page's book without an id is not put anywhere
        bridge.addBookToShelf("{\"name\":\"无名\"}");
        // There is no state to wait for when nothing should happen, so a fixed sleep gives
        // background work time to run before the looper is idled and the absence checked.
        Thread.sleep(200);
        idle();
        assertTrue(texts(main, "无名").isEmpty());
    }

    /**
     * readBookChapter starts the reader from the page, and its chapterIndex, sent as the string
     * "3", arrives as the int extra 3. readBook is started from the main screen with index 1; -1
     * is only the default for a missing extra.
     */
    @Test
    public void readBookCallsOpenTheReader() throws Exception {
        bridge.readBookChapter("{\"bookId\":\"h5-2\",\"name\":\"水经注\",\"chapterIndex\":\"3\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivity() != null;
            }
        });

        Intent reader = shadowOf(page).getNextStartedActivity();
        assertEquals(BookReadListenActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(3, reader.getIntExtra(BookReadListenActivity.EXTRA_CHAPTER_INDEX, -1));

        // readBook goes through the main screen, which opens the book where it was left (the start)
        shadowOf(main).clearNextStartedActivities();
        bridge.readBook("{\"bookId\":\"h5-3\",\"name\":\"搜神记\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        reader = shadowOf(main).getNextStartedActivity();
        assertEquals(BookReadListenActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra(BookReadListenActivity.EXTRA_CHAPTER_INDEX, -1));
    }

    /**
     * httpGet sends the path relative to the server URL with params as the query. It hands the
     * body back by evaluating callback(body) with the body quoted by JSONObject.quote, so inner
     * quotes arrive escaped.
     */
    @Test
    public void httpGetAsksTheServerAndHandsTheAnswerToThePage() throws Exception {
        answers.put("/h5/hot?page=2", "{\"books\":[\"a\"]}");

        bridge.httpGet("{\"url\":\"h5/hot\",\"params\":{\"page\":\"2\"},\"callback\":\"onHot\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(webView).getLastEvaluatedJavascript() != null;
            }
        });
        assertEquals("onHot(" + JSONObject.quote("{\"books\":[\"a\"]}") + ")", shadowOf(webView).getLastEvaluatedJavascript());

        // an address the server does not know: the page hears of the failure
        bridge.httpGet("{\"url\":\"h5/none\",\"callback\":\"onNone\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(webView).getLastEvaluatedJavascript().startsWith("onNone(");
            }
        });
        // The failure payload is also quoted, so the check looks for the escaped form \"code\":-1
        // in the evaluated script.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\\\"code\\\":-1"));
    }

    /**
     * loginInApp starts the sign-in screen for a result. After a phone number is submitted and the
     * result is returned, isLogin turns true and onLogin is evaluated with a user that contains
     * that phone number.
     */
    @Test
    public void loginInAppSignsInFirstThenGivesThePageTheUser() throws Exception {
        assertFalse(bridge.isLogin());

        bridge.loginInApp("{\"callback\":\"onLogin\"}");
        idle();
        // takeStarted pops the screen from both started lists, so later checks do not see it
        // again.
        ShadowActivity.IntentForResult started = FirstRun.takeStarted(page);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText("13812345678");
        signIn.findViewById(R.id.sign_in_submit).performClick();
        FirstRun.returnResult(page, started, signIn);

        assertTrue(bridge.isLogin());
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onLogin(") && script.contains("13812345678"));
    }

    /**
     * Polls up to 250 times, idling the main looper before each check and sleeping 20 ms after a
     * miss, so about five seconds of sleep plus looper time before "timed out" is thrown.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the given
     * text, ignoring case, anywhere under the window's decor view.
     */
    private static ArrayList<View> texts(android.app.Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static View findText(android.app.Activity activity, String text) {
        // Throws IndexOutOfBoundsException when no view shows the text.
        return texts(activity, text).get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
