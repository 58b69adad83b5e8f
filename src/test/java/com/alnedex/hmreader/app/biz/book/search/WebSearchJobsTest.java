/*
 * Exercises the web search page, hosted by BookReadListenActivity, by clicking its views as a user
 * would: the history list, the engine menu, the source dialog, load errors, tips, and reading past
 * a web book's last chapter. setUp points the server URL preference at a MockWebServer that
 * answers 404 to everything, drops the history store singleton, starts the page through webSearch
 * from a plain host activity and builds it from the recorded intent. The shadowed WebView only
 * records addresses, so tests read the last loaded URL from its shadow and feed page HTML by
 * calling the JavaScript bridge object directly. One test swaps in StartAfterOldVersion as the
 * application, and tearDown stops its server.
 */
package com.alnedex.hmreader.app.biz.book.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebSearchHistoryDao;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.search.presenter.ExtractHTMLTool;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.WebBookRepository;
import com.alnedex.hmreader.app.player.VideoPlayerActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web search page's jobs besides the search itself, acted on as a user does. */
@RunWith(RobolectricTestRunner.class)
public class WebSearchJobsTest {

    private final MockWebServer server = new MockWebServer();
    private BookReadListenActivity page;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Done before the page is built, so the page opens a store for this test instead of one
        // left by an earlier test.
        resetHistoryStore();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request fails with 404, so no server call made by the page returns data.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the page as callers do; Robolectric records the intent, and the next line builds
        // the activity from it.
        BookReadListenActivity.webSearch(host, null, false, null);
        page = Robolectric.buildActivity(BookReadListenActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        server.shutdown();
        // Does nothing unless StartAfterOldVersion ran as the application for this test.
        stopStartServer();
    }

    @Test
    @Config(application = SearchTestSupport.StartAfterOldVersion.class)
    public void oldVersionsSearchHistoryIsMovedAtStart() {
        // The old preference is gone once its keywords have been moved into the history list.
        assertNull(PreferenceUtils.getInstance().getString(SearchTestSupport.OLD_HISTORY_KEY));
        ListView history = page.findViewById(R.id.web_search_history);
        // the two keywords, then the clear row
        assertEquals(3, history.getAdapter().getCount());
        Set<String> keywords = new HashSet<>();
        // Compared as a set because the test does not fix the order of the moved keywords.
        for (int i = 0; i < 2; i++) {
            keywords.add(((TextView) history.getAdapter().getView(i, null, history).findViewById(R.id.history_text)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("星河", "旅人")), keywords);
    }

    @Test
    public void chosenEngineSearchesNext() {
        page.findViewById(R.id.search_engine).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView engines = (ListView) menu.getContentView();
        // The second engine in the menu; the asserted m.so.com address shows it is the one used by
        // the next search.
        engines.performItemClick(null, 1, 1);
        idle();
        search("星河");
        assertEquals("https://m.so.com/s?q=%E6%98%9F%E6%B2%B3", loadedUrl());
    }

    @Test
    public void historyRowSearchesAgainItsIconDeletesItAndTheLastRowClearsAll() {
        search("星河");
        search("旅人");
        WebSearchHistoryDao dao = DaoSessionProvider.getDaoSession().getWebSearchHistoryDao();
        ListView history = backToSearch();
        // newest first, then the clear row
        assertEquals(3, history.getAdapter().getCount());
        history.performItemClick(null, 1, 1);
        idle();
        // Newest first, so position 1 is the older 星河, searched again with the default engine's
        // address.
        assertEquals("https://m.baidu.com/s?wd=%E6%98%9F%E6%B2%B3", loadedUrl());

        history = backToSearch();
        // The delete icon on row 0, the newest keyword 旅人, removes only that entry.
        history.getAdapter().getView(0, null, history).findViewById(R.id.history_delete).performClick();
        idle();
        assertEquals(1, dao.loadAll().size());
        // The last position is the clear row; it asks for confirmation, and the dialog's right
        // button clears everything.
        history.performItemClick(null, history.getAdapter().getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_right).performClick();
        idle();
        assertEquals(0, dao.loadAll().size());
    }

    @Test
    public void sourceOpensMoreLoadsTheNextPageAndTheClosedBarBringsTheListBack() throws Exception {
        search("星河旅人");
        ((ExtractHTMLTool.HtmlBridge) shadowOf(webView()).getJavascriptInterface("HM_HtmlBridge")).showSource(resource("baidu_result.html"), loadedUrl());
        idle();
        Dialog sources = ShadowDialog.getLatestDialog();
        RecyclerView list = sources.findViewById(R.id.recycler_view);
        // A RecyclerView makes no view holders until it is measured and laid out, so without these
        // steps findViewHolderForAdapterPosition would return null.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
        // Row 0 starts another BookReadListenActivity for the book's address.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(BookReadListenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://m.novel.test/book/88/", open.getStringExtra("url"));

        // the last row asks for more: the engine's next result page
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.loadmore_tv).performClick();
        assertEquals("https://m.baidu.com/s?wd=x&pn=10", loadedUrl());

        sources.findViewById(R.id.close_iv).performClick();
        idle();
        // Closing the dialog only hides it; the closed bar shows the same dialog again.
        assertTrue(!sources.isShowing());
        page.findViewById(R.id.closed_rlyt).performClick();
        assertTrue(sources.isShowing());
    }

    @Test
    public void typedAddressOpensDirectlyItsFailureReloadsAndItsErrorIsReported() {
        search("www.novel.test/a");
        assertEquals("http://www.novel.test/a", loadedUrl());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the failure is raised through the client the page
        // registered on the WebView.
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "net::ERR_NAME_NOT_RESOLVED", loadedUrl());
        idle();
        View error = page.findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Clicking the error view hides it and reloads the WebView exactly once.
        error.performClick();
        idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadowOf(webView()).getReloadInvocations());

        page.findViewById(R.id.submit_error).performClick();
        Intent report = shadowOf(page).getNextStartedActivity();
        assertTrue(report.getComponent().getClassName().endsWith("ErrorCorrectionActivity_"));
        // The error report carries the address the WebView currently shows.
        assertEquals(webView().getUrl(), report.getStringExtra("url"));
    }

    @Test
    public void tipOpensTheUsageVideoAndThePageTipClosesForGood() {
        // The usage tip opens the video player even before any search has been made.
        page.findViewById(R.id.reader_mode_tip).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        search("星河");
        View tip = page.findViewById(R.id.reader_mode_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        page.findViewById(R.id.btn_close_readermode_tip).performClick();
        backToSearch();
        search("旅人");
        // The tip view captured earlier stays hidden on a later search, once it has been closed.
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void webPageAfterTheLastChapterKeepsTheBooksProgress() {
        WebBook book = new WebBook("webbook_shore_5", "海边来信");
        book.parseUrl = "https://m.shore.test/book/5/1.html";
        // Trampoline on the main thread lets blockingFirst receive the save result without idling
        // the looper, as in the search screen tests.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        ShelfManager.getInstance().saveBook(book).blockingFirst();
        RxAndroidPlugins.reset();
        // what the reading page asks past the book's last chapter
        page.openWebBookReader(book, "https://m.shore.test/book/5/9.html");
        page = Robolectric.buildActivity(BookReadListenActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("https://m.shore.test/book/5/9.html", loadedUrl());

        ((ExtractHTMLTool.HtmlBridge) shadowOf(webView()).getJavascriptInterface("HM_HtmlBridge"))
                .showSource("<html><body><p>第十章 潮声</p></body></html>", "https://m.shore.test/book/5/10.html");
        idle();
        // Showing chapter 10 through the bridge moves the saved book's progress to that address.
        assertEquals("https://m.shore.test/book/5/10.html",
                WebBookRepository.getInstance().find("webbook_shore_5").getProgress().getUrl());
    }

    private void search(String keyword) {
        ((EditText) page.findViewById(R.id.edit)).setText(keyword);
        page.findViewById(R.id.search).performClick();
        idle();
    }

    private ListView backToSearch() {
        // Clicking the address bar brings back the search view with its history list.
        page.findViewById(R.id.edit_url).performClick();
        idle();
        return page.findViewById(R.id.web_search_history);
    }

    private String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private WebView webView() {
        // The WebView is wrapped in a pull-to-refresh view, so it is reached through
        // getRefreshableView.
        return ((PullToRefreshProgressWebView) page.findViewById(R.id.web_search_result_refresh)).getRefreshableView();
    }
}
