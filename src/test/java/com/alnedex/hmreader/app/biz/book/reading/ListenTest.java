package com.alnedex.hmreader.app.biz.book.reading;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService_;
import com.alnedex.hmreader.app.biz.book.reading.ui.TimerDialog;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookChapterModel;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listening to a local TXT book from the reader: the speech engine stand-in walks the chapter
 * sentence by sentence, the reader follows, and the player can be paused, resumed and timed.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenTest extends ReaderTestBase {

    private final MockWebServer server = new MockWebServer();
    private PlayerService player;
    private ServiceController<PlayerService_> service;

    @Before
    public void setUp() throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.OFF);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("anchor/book")) {
                    return new MockResponse().setBody("{\"virtualAnchor\":{\"id\":\"a1\",\"name\":\"小燕\"},"
                            + "\"identifierInfo\":{\"voiceName\":\"xiaoyan\",\"audioMode\":1,\"basicsSpeed\":50}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
    }

    @After
    public void tearDown() throws IOException {
        if (service != null) {
            service.destroy();
        }
        server.shutdown();
    }

    /** Opens the book; the reader starts the player service, as Android would create it. */
    private void openAndListen(LocalBook book) {
        open(book);
        service = Robolectric.buildService(PlayerService_.class, shadowOf(activity).getNextStartedService()).create();
        player = service.get();
        click(R.id.audio_image);
        walk(1);
    }

    private static void walk(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Range highlight() {
        return ((BookChapterModel) model()).getRange(1);
    }

    @Test
    public void listenFollowsTheReaderAndMovesToTheNextChapter() throws IOException {
        LocalBook book = twoChapters();
        openAndListen(book);

        assertEquals(4, player.getState());
        assertNotNull(shadowOf(player).getLastForegroundNotification());
        Range first = highlight();
        assertNotNull(first);
        String firstPage = pageText();

        walk(60);
        assertTrue(highlight().start > first.start);
        assertFalse(firstPage.equals(pageText()));
        assertEquals(Book.BOOK_READ_TYPE_TTS, shelfBook(book).getProgress().getReadType());

        walk(200);
        assertEquals("2", player.getCurrentChapter().getChapterInfo().getChapterIndex());
        assertTrue(pageTitle().contains("远行"));
    }

    private void pressMediaKey(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        new HeadsetControlReceiver().onReceive(HMApp.getApp(), intent);
    }

    @Test
    public void headsetPausesAndResumes() throws IOException {
        openAndListen(twoChapters());

        pressMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(5, player.getState());
        int offset = player.getPlayingOffset();
        walk(30);
        assertEquals(offset, player.getPlayingOffset());

        pressMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        walk(10);
        assertEquals(4, player.getState());
        assertTrue(player.getPlayingOffset() > offset);
    }

    @Test
    public void sleepTimerStopsAtTheEndOfTheChapter() throws IOException {
        LocalBook book = twoChapters();
        openAndListen(book);

        TimerDialog dialog = new TimerDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.now_chapter_layout).performClick();
        assertFalse(dialog.isShowing());
        walk(30);
        assertEquals(4, player.getState());

        walk(200);
        assertEquals(1, player.getState());
        assertEquals("1", player.getCurrentChapter().getChapterInfo().getChapterIndex());
        // the finished chapter's progress points at the next one
        assertEquals(2, shelfBook(book).getProgress().getLastReadChapterIndex());
    }
}
