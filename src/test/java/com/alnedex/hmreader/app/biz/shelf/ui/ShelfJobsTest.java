/*
 * Checks the shelf's search button and the banner that the operations endpoint places on the shelf
 * page. A MockWebServer stands in for the app's server; its address is saved as the server URL
 * preference before the shelf starts. The dispatcher serves the contents field as the body of
 * /oppact/contents, and answers 404 when the field is null or the path differs. The operations
 * cached on the OperationManager singleton are cleared first, so each test loads its own answer.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Intent;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.oppact.manager.OperationManager;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shelf's search box and the operations banner the server names for the shelf page. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest extends ShelfTestBase {

    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads it on the server's thread while the test sets it on
     * its own thread.
     */
    private volatile String contents;

    @Before
    public void startServer() throws Exception {
        // the operations of an earlier test's answer are kept for the process
        Field loaded = OperationManager.class.getDeclaredField("contents");
        loaded.setAccessible(true);
        // The field is private, so it is reached through reflection and set to null on the shared
        // instance.
        loaded.set(OperationManager.getInstance(), null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return contents != null && request.getRequestUrl().encodedPath().equals("/oppact/contents")
                        ? new MockResponse().setBody(contents) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // This must be written before startShelf, so the shelf's requests reach this server.
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void searchBoxOpensTheWebSearch() {
        startShelf();
        click(R.id.btn_search);
        Intent page = nextStarted();
        assertEquals(BookReadListenActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.hasExtra(BookReadListenActivity.EXTRA_FROM_SOURCE));
        // The search page opens with the from-source extra set and no URL.
        assertEquals(null, page.getStringExtra(BookReadListenActivity.EXTRA_URL));
    }

    @Test
    public void bannerOfTheShelfPageOpensItsPage() {
        // One entry with place 1 and isShow true; its content is the URL the banner opens.
        contents = "[{\"place\":1,\"isShow\":true,\"activity\":{\"id\":7,\"posId\":1,"
                + "\"type\":3,\"title\":\"读书月\",\"content\":\"https://act.test/month\"}}]";
        startShelf();

        ViewGroup bottom = activity.findViewById(R.id.float_window_bookshelf);
        // Exactly one banner view is added to the shelf's float container.
        assertEquals(1, bottom.getChildCount());
        bottom.getChildAt(0).performClick();
        Intent page = nextStarted();
        assertEquals(BookReadListenActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://act.test/month", page.getStringExtra(BookReadListenActivity.EXTRA_URL));
    }
}
