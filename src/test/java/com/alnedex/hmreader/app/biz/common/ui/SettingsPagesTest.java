/*
 * Tests for two pages reached from settings, against a MockWebServer whose root URL is stored as
 * the server preference before each test. Until accepting is set, the dispatcher answers 404 to
 * every request, and after that it answers "{}" only for /feedback. The feedback test checks the
 * empty-content toast, a refused send that keeps the screen, and an accepted send that finishes
 * with RESULT_OK and carries the text. The about test checks the version text, the agreement links
 * built on the server URL, and that tapping the version toggles logging.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import com.alnedex.hmreader.ServerRequests;
import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.databinding.TssqAboutActivityBinding;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages of the settings' rows: feedback goes to the program's server; about shows version and agreements. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * volatile because the dispatcher reads the flag on the server's threads while the test thread
     * sets it.
     */
    private volatile boolean accepting;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any other path, or any request before accepting is true, gets 404 and so a
                // failed send.
                return accepting && request.getPath().equals("/feedback") ? new MockResponse().setBody("{}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Stored before any page is built so that both pages use this server's address.
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void feedbackIsSentAndAFailedSendStaysOnTheScreen() throws Exception {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        FeedBackActivity.start(settings, false);
        FeedBackActivity feedback = (FeedBackActivity) Robolectric.buildActivity(FeedBackActivity_.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(feedback.getString(R.string.read_feed_content_no_null), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("朗读时声音断续");
        send(feedback);
        // The send finishes off the test thread, so the toast is polled for instead of read at
        // once.
        waitFor(() -> feedback.getString(R.string.feed_faild).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());

        accepting = true;
        send(feedback);
        waitFor(feedback::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        // Both sends reached /feedback; the body checked is the one from the second take.
        ServerRequests.take(server, "/feedback");
        // The form body is percent-encoded UTF-8, and this prefix is the encoding of the first two
        // characters of the entered text.
        assertTrue(ServerRequests.take(server, "/feedback").getBody().readUtf8().contains("content=%E6%9C%97%E8%AF%BB"));
    }

    @Test
    public void aboutShowsTheVersionOpensTheAgreementsAndItsSeventhTapLogs() throws Exception {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        TssqAboutActivity about = Robolectric.buildActivity(TssqAboutActivity.class,
                new android.content.Intent(settings, TssqAboutActivity.class)).setup().get();
        TssqAboutActivityBinding binding = DataBindingUtil.findBinding(about.findViewById(R.id.appVersion));
        TextView version = binding.appVersionText;
        assertTrue(version.getText().toString().contains(IflyHelper.getVersionName()));

        binding.userAgreementText.performClick();
        // Agreement links are the stored server URL plus a fixed path, so they follow the
        // preference set in startServer.
        assertEquals(server.url("/agreement/user").toString(), shadowOf(about).getNextStartedActivity().getStringExtra("url"));
        binding.privacyAgreementText.performClick();
        assertEquals(server.url("/agreement/privacy").toString(), shadowOf(about).getNextStartedActivity().getStringExtra("url"));

        // Starts from logging off so that the tap count alone decides the result.
        Logging.setEnabled(false);
        // Seven taps turn logging on; the eighth tap turns it off again.
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        assertTrue(Logging.isEnabled());
        version.performClick();
        assertFalse(Logging.isEnabled());
    }

    /** The send button ignores a second tap within half a second. */
    private static void send(Activity feedback) {
        // Moves the main looper's clock one second forward so the tap falls outside the
        // half-second guard and is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        feedback.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each round so
     * callbacks posted from other threads run; the final check fails if the condition never held.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
