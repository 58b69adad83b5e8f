/*
 * Base for listening tests. A MockWebServer answers any path containing anchor/book with a JSON
 * voice anchor and every other path with 404, and its root address is stored under PREF_SERVER_URL
 * so the app's server requests reach it. openAndListen opens the book, builds PlayerService_ from
 * the intent the reader started, taps the audio button and lets one second pass. After each test
 * the reader activity is destroyed first, then the service, then the server.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.os.Looper;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService_;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/** The reader with the player: the server gives each book an anchor, and the engine stand-in reads. */
public abstract class ListenTestBase extends ReaderTestBase {

    protected final MockWebServer server = new MockWebServer();
    /**
     * Set only by openAndListen, or by a test that builds the service itself.
     */
    protected PlayerService player;
    protected ServiceController<PlayerService_> service;

    @Before
    public void setUpPlayer() throws IOException {
        // Turns off MockWebServer's logging during the tests.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.OFF);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("anchor/book")) {
                    // The anchor's voice settings, which come back the same for every book.
                    return new MockResponse().setBody("{\"virtualAnchor\":{\"id\":\"a1\",\"name\":\"小燕\"},"
                            + "\"identifierInfo\":{\"voiceName\":\"xiaoyan\",\"audioMode\":1,\"basicsSpeed\":50}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The server has been started just above, so its address exists to be stored.
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
    }

    @After
    public void tearDownPlayer() throws IOException {
        // the reader goes away with the test, so it hears no later test's player
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            // Destroyed after the reader, and only if a test built it.
            service.destroy();
        }
        server.shutdown();
    }

    /** Opens the book; the reader starts the player service, as Android would create it. */
    protected void openAndListen(LocalBook book) {
        open(book);
        // The next started service is the one the reader requested while opening.
        service = Robolectric.buildService(PlayerService_.class, shadowOf(activity).getNextStartedService()).create();
        player = service.get();
        click(R.id.audio_image);
        // One second lets the first sentence begin, so tests find a highlight and a playing item.
        walk(1);
    }

    /**
     * idleFor advances the main looper's clock and runs each task that falls due within those
     * seconds, with no real waiting.
     */
    protected static void walk(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
