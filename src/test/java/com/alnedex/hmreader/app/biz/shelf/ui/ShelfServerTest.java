/*
 * Runs shelf jobs that call the app's server against a MockWebServer, whose address is saved as
 * the server URL preference before each test. The dispatcher answers /book/detail for bookId b1
 * with a book of 40 chapters, /config/system with the config field, and anything else with 404.
 * The tests check three things. A store book is refreshed from its details when tapped. Turning on
 * shelf ads adds no visible ad when none loads. Deleting a store book posts its id and the user id
 * to /shelf/delete.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import com.alnedex.hmreader.ServerRequests;
import android.content.Intent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs that need the program's own server, served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ShelfServerTest extends ShelfTestBase {

    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads it on the server's thread; it starts with the shelf ad
     * switch on and can be changed during a test.
     */
    private volatile String config = "{\"extra\":{\"loadBookshelfAd\":\"1\"}}";

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                // Only b1 has details; any other book id falls through to 404.
                if (path.equals("/book/detail") && "b1".equals(request.getRequestUrl().queryParameter("bookId"))) {
                    return new MockResponse().setBody("{\"book\":{\"bookId\":\"b1\",\"name\":\"三体\",\"latestChapterCount\":40,\"audioLatestChapterCount\":0}}");
                }
                if (path.equals("/config/system")) {
                    return new MockResponse().setBody(config);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void storeBookOpensAfterItsDetailsAreFetched() {
        Book book = book("b1", "三体", 200);
        // The stored count of 30 is lower than the 40 the server returns; after the tap, the
        // stored book shows the update status.
        book.latestChapterCount = 30;
        put(book);
        startShelf();

        tap("三体");

        Intent reader = nextStarted();
        assertEquals(BookReadListenActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("b1", ((Book) reader.getSerializableExtra("book")).bookId);
        // The fetched details overwrite the stored chapter count.
        assertEquals(40, BookRepository.getInstance().find("b1").latestChapterCount);
        assertTrue(BookRepository.getInstance().find("b1").getUpdateStatus());
    }

    @Test
    public void shelfAdsOnShowNoAdCellsWhenNoAdLoads() throws Exception {
        // Loads the config served above, so the shelf ad switch is on before the shelf starts.
        ConfigManager.requestConfig();
        assertTrue(ConfigManager.getConfig().loadBookshelfAdOn());
        put(book("b1", "一", 500));
        put(book("b2", "二", 400));
        put(book("b3", "三", 300));
        put(book("b4", "四", 200));
        put(book("b5", "五", 100));
        startShelf();

        assertEquals(Arrays.asList("一", "二", "三", "四", "五", ""), names());
        for (android.view.View cell : cells()) {
            // Ads are switched on but none loads, so each cell's ad container stays hidden.
            assertEquals(android.view.View.GONE, cell.findViewById(R.id.ad_container).getVisibility());
        }
        // Serves and loads an empty config, so the ad switch does not stay on after this test.
        config = "{}";
        ConfigManager.requestConfig();
    }

    @Test
    public void deletingAStoreBookTellsTheServerWhoseShelfItLeaves() throws Exception {
        // The user id is set before the delete, so it goes into the form that is sent.
        UserManager.getUser().userId = "u7";
        put(book("b1", "三体", 200));
        startShelf();

        longPress("三体");
        click(R.id.delete_menu_view);
        clickInDialog(R.id.lib_alert_right);

        // ServerRequests.take gets the request recorded for that path; the form is also the
        // assertion message, so a failure shows what was sent.
        String form = ServerRequests.take(server, "/shelf/delete").getBody().readUtf8();
        assertTrue(form, form.contains("bookIds=b1") && form.contains("userId=u7"));
    }
}
