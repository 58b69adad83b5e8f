/*
 * Drives the web book search screen through Robolectric as a user would. Each test builds
 * BookReadListenActivity from the intent its static webSearch call records, then types a keyword
 * or starts on a chapter page, and hands html straight to the WebView's script interface in place
 * of loading anything. setUp runs Rx io work on the calling thread, empties the static rule cache
 * and the search history, and points the server URL preference at a MockWebServer that answers 404
 * to every request. The tests then check started intents, view visibility, the history table, the
 * result dialog and the web book repository. tearDown resets the Rx plugins, empties the cache
 * again and stops both servers.
 */
package com.alnedex.hmreader.app.biz.book.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebSearchHistory;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.search.history.store.WebSiteRuleManager;
import com.alnedex.hmreader.app.biz.book.search.presenter.ExtractHTMLTool;
import com.alnedex.hmreader.app.biz.book.search.ui.RecomResultDialog;
import com.alnedex.hmreader.app.biz.book.search.ui.WebSearchFragment;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.WebBookRepository;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.facebook.soloader.SoLoader;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.alnedex.hmreader.app.biz.book.search.SearchTestSupport.idle;
import static com.alnedex.hmreader.app.biz.book.search.SearchTestSupport.resetHistoryStore;
import static com.alnedex.hmreader.app.biz.book.search.SearchTestSupport.resource;
import static com.alnedex.hmreader.app.biz.book.search.SearchTestSupport.stopStartServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find-book tab and the web search screen it opens, acted on as a user does. The WebView here
 * fetches nothing: the pages' html is handed over where the WebView's script bridge would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSearchTest {

    /**
     * One chapter page address used three ways: as the start URL, as the URL sent with
     * chapter.html, and as the progress URL the saved book must carry.
     */
    private static final String BOOK_PAGE = "https://m.novel.test/book/88/1.html";

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode();
        // The trampoline runs io-scheduler work on the thread that subscribes, so a click followed
        // by idle() has finished its background steps before the assertions run.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The cache is static and outlives a test, so it is emptied before the test as well as
        // after it.
        setRuleCache(null);
        // keywordLoadsEngineAndIsKeptInHistory expects exactly one history row, so rows left by an
        // earlier test would break it.
        resetHistoryStore();
        // No test here needs data from the server, so every request gets a 404 and the screen's
        // server calls fail.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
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
        setRuleCache(null);
        server.shutdown();
        stopStartServer();
    }

    /**
     * The tab at index 1 must be labelled with the find-book text. Clicking it and then the web
     * search button must start BookReadListenActivity, which shows a WebSearchFragment with the
     * keyword box and the history list visible.
     */
    @Test
    public void findBookTabOpensWebSearch() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FirstRun.accept(main);
        ViewGroup tabs = main.findViewById(R.id.tabLayout);
        assertEquals("找书", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        idle();

        main.findViewById(R.id.btn_web_search_book).performClick();
        // The shadow records started intents instead of launching them; this pops the one the
        // button started, or returns null, which would fail on the next line.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookReadListenActivity.class.getName(), intent.getComponent().getClassName());

        BookReadListenActivity page = Robolectric.buildActivity(BookReadListenActivity.class, intent).setup().get();
        idle();
        assertTrue(fragment(page) != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.edit).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_search_history).getVisibility());
    }

    /**
     * Searching loads the engine URL with the keyword in the wd parameter, percent-encoded from
     * its UTF-8 bytes, and stores the raw keyword as the only history row.
     */
    @Test
    public void keywordLoadsEngineAndIsKeptInHistory() {
        BookReadListenActivity page = openSearch(null);
        search(page, "星河旅人");

        assertEquals("https://m.baidu.com/s?wd=%E6%98%9F%E6%B2%B3%E6%97%85%E4%BA%BA",
                shadowOf(webView(page)).getLastLoadedUrl());
        List<WebSearchHistory> history = DaoSessionProvider.getDaoSession().getWebSearchHistoryDao().loadAll();
        assertEquals(1, history.size());
        assertEquals("星河旅人", history.get(0).keyword);
    }

    @Test
    public void resultPageListsTheBookSources() throws Exception {
        BookReadListenActivity page = openSearch(null);
        search(page, "星河旅人");
        String url = shadowOf(webView(page)).getLastLoadedUrl();

        // The html is handed over under the URL the WebView last loaded, so the screen treats it
        // as the engine's result page.
        handOver(page, url, resource("baidu_result.html"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecomResultDialog);
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // two novel results and the "more" row
        assertEquals(3, list.getAdapter().getItemCount());
        // The count in the text is 2, the novel rows only, while the adapter above has 3 items
        // because it also holds the "more" row.
        assertEquals("为你找到“星河旅人”的书源2个",
                ((TextView) dialog.findViewById(R.id.parse_count_tv)).getText().toString());
    }

    /**
     * Runs under SearchTestSupport's StartAfterOldVersion application instead of the default one.
     * The screen opens on BOOK_PAGE; reader mode must start a reading page carrying the parsed
     * chapter, and the shelf button must store a WebBook with name, cover and progress URL.
     */
    @Test
    @Config(application = SearchTestSupport.StartAfterOldVersion.class)
    public void bookPageKnownToTheRulesFetchedAtStartIsReadAndAddedToTheShelf() throws Exception {
        BookReadListenActivity page = openSearch(BOOK_PAGE);
        handOver(page, BOOK_PAGE, resource("chapter.html"));

        // reader mode reads the page's chapter on a reading page
        page.findViewById(R.id.reader_mode).performClick();
        idle();
        Intent reading = shadowOf(page).getNextStartedActivity();
        // EXTRA_CHAPTER holds a Serializable WebChapter; a missing extra gives null and the next
        // line fails.
        WebChapter chapter = (WebChapter) reading.getSerializableExtra(BookReadListenActivity.EXTRA_CHAPTER);
        assertEquals("第一章 出发", chapter.getChapterInfo().getName());
        assertEquals("https://m.novel.test/book/88/2.html", chapter.getChapterInfo().getNextChapterUrl());
        assertTrue(chapter.getContent().startsWith("清晨的港口"));

        // to the search box and back to the page shows the shelf button
        page.findViewById(R.id.edit_url).performClick();
        page.findViewById(R.id.btn_back).performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_to_shelf).getVisibility());
        page.findViewById(R.id.add_to_shelf).performClick();
        idle();

        // The book is looked up by the id "webbook_t1_88"; assertNotNull fails when the shelf
        // button stored nothing under it.
        WebBook book = WebBookRepository.getInstance().find("webbook_t1_88");
        assertNotNull(book);
        assertEquals("星河旅人", book.name);
        assertEquals("https://m.novel.test/cover/88.jpg", book.cover);
        assertEquals(BOOK_PAGE, book.getProgress().getUrl());
    }

    /**
     * A bare Activity only hosts the static webSearch call. The intent it records is used to build
     * the real screen. The tests pass null to start at the search box, or BOOK_PAGE to start on
     * that page.
     */
    private BookReadListenActivity openSearch(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookReadListenActivity.webSearch(host, url, false, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        BookReadListenActivity page = Robolectric.buildActivity(BookReadListenActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /**
     * The text is set before the click because the search button reads the keyword box when
     * clicked; idle() then runs what the click posted.
     */
    private static void search(BookReadListenActivity page, String keyword) {
        ((EditText) page.findViewById(R.id.edit)).setText(keyword);
        page.findViewById(R.id.search).performClick();
        idle();
    }

    /** Hands the page's html over the way the WebView's script bridge does. */
    private static void handOver(BookReadListenActivity page, String url, String html) {
        // The shadow returns the object registered under "HM_HtmlBridge". If nothing is registered
        // the call on the next line throws, and another type fails the cast.
        ExtractHTMLTool.HtmlBridge bridge = (ExtractHTMLTool.HtmlBridge) shadowOf(webView(page)).getJavascriptInterface("HM_HtmlBridge");
        // Arguments go html first, then URL.
        bridge.showSource(html, url);
        idle();
    }

    /**
     * Returns the first WebSearchFragment the activity's support fragment manager holds, or null
     * when there is none.
     */
    private static WebSearchFragment fragment(BookReadListenActivity page) {
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebSearchFragment) {
                return (WebSearchFragment) f;
            }
        }
        return null;
    }

    private static WebView webView(BookReadListenActivity page) {
        // The WebView sits inside the pull-to-refresh wrapper and is reached through
        // getRefreshableView.
        return ((PullToRefreshProgressWebView) page.findViewById(R.id.web_search_result_refresh)).getRefreshableView();
    }

    /** The rules are read once per process; the cache is emptied so each test reads its own. */
    private static void setRuleCache(Object value) throws Exception {
        Field field = WebSiteRuleManager.class.getDeclaredField("cachedWrapper");
        field.setAccessible(true);
        // The field is static, so the target object is null; setting it to null empties the cache.
        field.set(null, value);
    }
}
