/*
 * Follows an error report from the web search page to the app's server. The report button starts
 * ErrorCorrectionActivity_, which loads error types from the server; its submit first asks for a
 * sign-in and, once the user is signed in, posts the report. A MockWebServer answers the types
 * query and the report post, returns 404 for anything else, and the app's server preference points
 * at it. RxJava's io scheduler is made a trampoline so the server calls finish on the test thread.
 * tearDown resets both plugin hooks and stops the server.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import com.alnedex.hmreader.ServerRequests;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.user.login.SignInActivity;
import com.facebook.soloader.SoLoader;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page's error report, from the web search page's report button to the app's server. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    /**
     * The page opened in web search; the report must carry it URL-encoded as pageUrl.
     */
    private static final String PAGE = "https://m.novel.test/book/88/1.html";

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode();
        // Work scheduled on io runs inline, so by the time idle() returns the server's answers
        // have been handled.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matching uses the full path with its query, so only the exact errContentType=3
                // request gets the type list.
                if (request.getPath().equals("/error/types?errContentType=3")) {
                    return new MockResponse().setBody("{\"errTypes\":[{\"id\":\"5\",\"name\":\"内容缺失\"},{\"id\":\"6\",\"name\":\"章节错乱\"}]}");
                }
                if (request.getPath().equals("/error/report")) {
                    return new MockResponse().setBody("{}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        server.shutdown();
    }

    @Test
    public void reportAsksForSignInThenPostsToTheServer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookReadListenActivity.webSearch(host, PAGE, false, null);
        BookReadListenActivity page = Robolectric.buildActivity(BookReadListenActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        page.findViewById(R.id.submit_error).performClick();
        // The report button starts the error screen; the generated ErrorCorrectionActivity_ is
        // built from that intent.
        Intent intent = shadowOf(page).getNextStartedActivity();
        ErrorCorrectionActivity report = Robolectric.buildActivity(ErrorCorrectionActivity_.class, intent).setup().get();
        idle();

        ListView types = (ListView) report.findViewById(android.R.id.list);
        assertEquals(2, types.getAdapter().getCount());
        // Row 1 is the type with id "6", so choosing it should send errTypeId=6.
        assertEquals("章节错乱", types.getAdapter().getItem(1));
        types.performItemClick(null, 1, 1);
        ((EditText) report.findViewById(R.id.edt_content)).setText("第二段重复了");

        // the report needs a user: the sign-in screen comes first
        report.findViewById(R.id.btn_submit).performClick();
        idle();
        // The first submit, while signed out, shows a toast and starts SignInActivity for a result
        // instead of posting.
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult started = FirstRun.takeStarted(report);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText("13812345678");
        signIn.findViewById(R.id.sign_in_submit).performClick();
        // Hands the sign-in result back to the report screen; after this the user manager reports
        // a login.
        FirstRun.returnResult(report, started, signIn);
        assertTrue(UserManager.getInstance().isLogin());

        report.findViewById(R.id.btn_submit).performClick();
        idle();
        String body = ServerRequests.take(server, "/error/report").getBody().readUtf8();
        // The form body must carry the chosen type id 6, contentType=3 (the same value as the
        // types query) and the page URL encoded with UTF-8.
        assertTrue(body, body.contains("errTypeId=6") && body.contains("contentType=3")
                && body.contains("pageUrl=" + java.net.URLEncoder.encode(PAGE, "UTF-8")));
        assertEquals(report.getString(R.string.error_correction_sent), ShadowToast.getTextOfLatestToast());
        // A successful post shows the sent message and finishes the report screen.
        assertTrue(report.isFinishing());
    }

    private static void idle() {
        // Runs the main looper's queued tasks without moving its clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
