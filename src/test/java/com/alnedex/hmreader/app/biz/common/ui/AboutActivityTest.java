/*
 * Checks the about screen's update check against a MockWebServer. Each test starts the screen the
 * way the shelf menu does, clicks the check view, then waits with awaitMain until the answer
 * posted from the background reaches the main looper. A forced-update answer must give a dialog
 * that cannot be cancelled, the new version in the notification label, and a view intent for the
 * package address that leaves the dialog up. A server that cannot be reached must leave no
 * message, dialog, toast or label text. tearDown clears the static UpdateCache.updateMsg and stops
 * the server.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import com.alnedex.hmreader.ServerRequests;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.common.util.UpdateCache;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Started inside each test, not in a setup method, because noServerLeavesScreenWithoutDialog
     * needs an address whose server has stopped.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        UpdateCache.updateMsg = null;
        server.shutdown();
    }

    /** Starts the about screen the way the shelf menu does: AboutActivity.start(activity). */
    private AboutActivity_ startAbout() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AboutActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(AboutActivity_.class, intent).setup().get();
    }

    /** Waits for the check's answer to be posted to the main thread, then runs it. */
    private void awaitMain() throws InterruptedException {
        // Sleeps while the main looper has nothing queued, up to 250 times 20 ms, then idle() runs
        // whatever arrived. If nothing comes, it gives up after about five seconds and idle() runs
        // nothing.
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forcedUpdateFromServerShowsDialogThatStays() throws Exception {
        // The answer is registered before the server starts. Its updateVersionCode 99 is above the
        // versionCode 1 the request must carry.
        ServerRequests.answer(server, "/update/check", "{\"updateType\":4,\"updateVersionCode\":99,"
                + "\"updateVersion\":\"2.0\",\"downloadUrl\":\"http://127.0.0.1/new.apk\"}");
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        AboutActivity_ about = startAbout();
        // The label ends with a trailing space after the version name.
        assertEquals("版本 1.0 ", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());

        about.findViewById(R.id.check_update_view).performClick();
        RecordedRequest request = ServerRequests.take(server, "/update/check");
        // The check sends the installed version code as the versionCode query parameter, expected
        // here as "1".
        assertEquals("1", request.getRequestUrl().queryParameter("versionCode"));
        awaitMain();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("新版本 2.0 已发布，需要更新后才能继续使用。",
                ((TextView) dialog.findViewById(com.iflytek.lab.R.id.lib_alert_message)).getText().toString());
        assertEquals("2.0", ((TextView) about.findViewById(R.id.check_update_notification)).getText().toString());

        // "立即更新" opens the package address; the forced dialog comes back.
        dialog.findViewById(com.iflytek.lab.R.id.lib_alert_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/new.apk", download.getDataString());
        // The dialog must still be showing after the update button is pressed, so the user cannot
        // go on without updating.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noServerLeavesScreenWithoutDialog() throws Exception {
        // The server is started only to get a free local address and shut down at once, so the
        // check's request to that address cannot connect.
        server.start();
        String url = server.url("/").toString();
        server.shutdown();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, url);
        AboutActivity_ about = startAbout();

        about.findViewById(R.id.check_update_view).performClick();
        awaitMain();

        assertNull(UpdateCache.updateMsg);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        // The notification label must stay empty when no answer arrives.
        assertEquals("", ((TextView) about.findViewById(R.id.check_update_notification)).getText().toString());
    }
}
