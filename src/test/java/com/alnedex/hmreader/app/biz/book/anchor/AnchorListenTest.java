/*
 * Calls the anchor page's script bridge directly, as a page script would, and checks what the
 * player, the anchor store and the started activities show afterwards. setUp points the app at a
 * server that answers every request with 404, so the outcome rests on the local database and
 * stores alone. It builds the main screen, gets past its first-run step, and creates the player
 * service from the intent the main screen started. bridge() opens AnchorDetailActivity and returns
 * the object registered on its browser fragment's WebView under BrowserFragment.JS_BRIDGE_NAME.
 * Waiting is done by stepping FirstRun.step in bounded loops until a started activity or a toast
 * appears.
 */
package com.alnedex.hmreader.app.biz.book.anchor;

import android.content.Intent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorDetailActivity;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService_;
import com.alnedex.hmreader.app.biz.common.presenter.JSInterface;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.config.ReadConfigStore;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.util.UpdateCache;
import com.facebook.soloader.SoLoader;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;


import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * An anchor's page asks to listen with that anchor: the player takes the anchor, the last book
 * records it and the listen screen opens; with no book listened to yet, the user is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorListenTest {

    /**
     * Its id matches the anchor bridge() builds; the voiceName of its single identifier entry is
     * what the first test expects the player to hold.
     */
    private static final String ANCHOR = "{\"type\":1,\"id\":\"a1\",\"name\":\"小燕\","
            + "\"identifers\":[{\"voiceName\":\"xiaoyan\",\"audioMode\":1,\"basicsSpeed\":50}]}";

    /**
     * Every path gets 404, so no server data feeds either test.
     */
    private final MockWebServer server = new MockWebServer();
    private ServiceController<PlayerService_> player;
    /**
     * Set only in bridge(), and tearDown dereferences it, so each test must call bridge().
     */
    private ActivityController<AnchorDetailActivity> page;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Stored before the main screen is built, so its first requests already go to this server.
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FirstRun.accept(main);
        // the main screen started the player; Android creates it
        player = Robolectric.buildService(PlayerService_.class, shadowOf(main).getNextStartedService()).create();
    }

    @After
    public void tearDown() throws Exception {
        // The page is closed before the player goes; UpdateCache.updateMsg is static and is
        // cleared so it does not carry into the next test.
        page.pause().stop().destroy();
        player.destroy();
        UpdateCache.updateMsg = null;
        server.shutdown();
    }

    @Test
    public void listeningWithTheAnchorRecordsItForTheLastBook() {
        // A stored book that ReadConfigStore also saves; the second test has neither, and gets the
        // no-record toast.
        Book book = new Book();
        book.setBookId("b1");
        book.name = "听书";
        book.setLatestChapterCount(10);
        DaoSessionProvider.getDaoSession().getBookDao().insert(book);
        ReadConfigStore.getInstance().save(book);

        bridge().listenBookWithAnchor(ANCHOR);
        // Stepping stops at the first started activity, checked with peek so the intent is still
        // there to take below.
        waitUntilStarted();

        // The voice name comes only from the ANCHOR JSON: the VirtualResult built in bridge() has
        // no identifier.
        VirtualResult chosen = player.get().getVirtualResult();
        assertEquals("xiaoyan", chosen.identifierInfo.voiceName);
        assertEquals("a1", AnchorBookStore.getInstance().getAnchorId(book));
        Intent listen = shadowOf(page.get()).getNextStartedActivity();
        assertNotNull(listen);
        // Up to 150 steps may pass with nothing started, in which case the null check above fails
        // first.
        assertEquals("b1", listenedBookId(listen));
    }

    @Test
    public void withoutAListenedBookTheUserIsTold() {
        bridge().listenBookWithAnchor(ANCHOR);
        // Up to 100 steps, stopping at the first toast of any text.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            FirstRun.step();
        }
        assertEquals("暂无听书记录", ShadowToast.getTextOfLatestToast());
        // No listen screen follows the toast.
        assertEquals(null, shadowOf(page.get()).getNextStartedActivity());
    }

    /** Opens the anchor's page the way the app does and takes the bridge its scripts call. */
    private JSInterface bridge() {
        VirtualAnchor anchor = new VirtualAnchor();
        anchor.id = "a1";
        anchor.name = "小燕";
        VirtualResult result = new VirtualResult();
        // Passed as an extra with FROM_LISTEN, the same extras the page is opened with by the app.
        result.virtualAnchor = anchor;
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AnchorDetailActivity.class)
                .putExtra(AnchorDetailActivity.KEY_VIRTUAL_RESULT_INFO, result)
                .putExtra(AnchorDetailActivity.KEY_FROM_TYPE, AnchorDetailActivity.FROM_LISTEN);
        page = Robolectric.buildActivity(AnchorDetailActivity.class, intent).setup();
        BrowserFragment browser = (BrowserFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The Robolectric shadow returns the object that was registered under that name, cast to
        // the app's bridge type.
        return (JSInterface) shadowOf(browser.getWebView()).getJavascriptInterface(BrowserFragment.JS_BRIDGE_NAME);
    }

    private void waitUntilStarted() {
        for (int i = 0; i < 150 && shadowOf(page.get()).peekNextStartedActivity() == null; i++) {
            FirstRun.step();
        }
    }

    private static String listenedBookId(Intent intent) {
        // Takes the first Book extra under any key; with none it returns the extras' text, so the
        // failed assertion shows what the intent held.
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            if (value instanceof Book) {
                return ((Book) value).getBookId();
            }
        }
        return intent.getExtras().toString();
    }
}
