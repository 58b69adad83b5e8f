/*
 * Runs the reader against a local MockWebServer. Its dispatcher answers from the answers map and
 * records each request in asked, both keyed by path plus chapterId. startServer points the app's
 * server preference at it and seeds the catalog and both chapters before each test, and tests add
 * answers for the other calls they make. A book started through readBook or readWebBookFromCatalog
 * is built into an activity by openStarted. Answers arrive off the main thread, so tests poll with
 * waitUntil until the page or request they expect appears. The server is shut down after every
 * test.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity_;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.user.login.SignInActivity;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book from the app's server: its chapters, the end of the book, downloading, the VIP banner;
 * and the cover and catalog address of a web book, from its site.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerBookReadTest extends ReaderTestBase {

    /**
     * One server per test instance, started in startServer and shut down in stopServer.
     */
    private final MockWebServer server = new MockWebServer();
    /** Answers by path; any other path gets 404. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Holds the last request seen for each key and is replaced on a repeat. Like answers, it is a
     * concurrent map because the dispatcher writes from server threads while the test reads on the
     * main thread; tests clear it to wait for a fresh request.
     */
    private final Map<String, RecordedRequest> asked = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Turns off the server's logging, so failed lookups do not fill the test output.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.OFF);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                String id = request.getRequestUrl().queryParameter("chapterId");
                // A chapter request's key gets "?" and its chapterId, so /book/chapter with
                // chapterId 101 becomes "/book/chapter?101"; any other query parameter is ignored.
                String key = path + (id != null ? "?" + id : "");
                asked.put(key, request);
                String body = answers.get(key);
                // A key with no answer gets a 404, which is how tests make a call fail.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // Set before any book opens, so each request the reader builds goes to this server.
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        answers.put("/book/catalog", "{\"catalog\":[{\"chapterId\":101,\"chapterIndex\":\"1\",\"name\":\"第一章 出山\"},"
                + "{\"chapterId\":102,\"chapterIndex\":\"2\",\"name\":\"第二章 下山\"}]}");
        // Chapter 101 is thirty copies of one line joined by escaped newlines inside the JSON
        // string; chapter 102 is one short sentence.
        answers.put("/book/chapter?101", "{\"chapter\":{\"chapterId\":101,\"name\":\"第一章 出山\"},\"content\":\""
                + new String(new char[30]).replace("\0", "秋天到了，山上的树叶都红了，河水也慢慢地凉了。\\n") + "\"}");
        answers.put("/book/chapter?102", "{\"chapter\":{\"chapterId\":102,\"name\":\"第二章 下山\"},\"content\":\"全书完。\"}");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private Book serverBook() {
        Book book = new Book();
        // The id s1 is what the download and error-report request bodies are checked for.
        book.setBookId("s1");
        book.name = "远山";
        book.chargeMode = "0";
        book.bookSource = 1;
        return put(book);
    }

    /** Opens the reader the shelf started, and waits for a chapter's page. */
    private void openStarted() {
        // Builds the activity from the intent the last start call recorded on the application, so
        // a start call must come first.
        controller = Robolectric.buildActivity(BookReadListenActivity.class,
                shadowOf(HMApp.getApp()).getNextStartedActivity()).setup();
        activity = controller.get();
        // With zero turns it only waits until a page whose title starts with "第" is shown.
        waitFor("第", 0);
    }

    private void openAt(Book book, int chapterIndex) {
        BookReadListenActivity.readBook(HMApp.getApp(), book, chapterIndex, "shelf", null);
        openStarted();
    }

    /** Turns pages (at most turns) until the page shows a title starting so. */
    private void waitFor(String title, int turns) {
        // The count sits in a one-element array so the lambda can decrement it. Each poll that
        // misses the title turns one page until the count is spent, then waits without turning;
        // with turns 3, 3>0, 2>0 and 1>0 pass and 0>0 stops, giving three turns.
        int[] left = {turns};
        waitUntil(() -> {
            boolean there = pageTitle() != null && pageTitle().startsWith(title);
            if (!there && left[0]-- > 0) {
                nextPage();
            }
            return there;
        });
    }

    /** Lets the server's answers land on the main looper until done. */
    private static void waitUntil(BooleanSupplier done) {
        waitUntil(100, 0, done);
    }

    @Test
    public void turnsIntoTheNextChapterSavesItAndRecommendsAtTheEnd() throws Exception {
        // The expected address joins the server with the answer's relative page and appends its
        // ids and chapter index 2.
        answers.put("/book/recommend", "{\"recommendIds\":\"r7,r8\",\"h5Url\":\"h5/recommend.html\"}");
        Book book = serverBook();
        openAt(book, 1);
        assertEquals("第一章 出山", pageTitle());
        waitFor("第二章", 40);
        assertEquals("全书完。", pageText().trim());

        nextPage();
        Intent[] started = {null};
        // Keeps the intent in an array because getNextStartedActivity removes it from the shadow's
        // queue.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent web = started[0];
        assertEquals(HMWebViewActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url("/h5/recommend.html").toString() + "?bookId=r7,r8&chapterIndex=2",
                web.getStringExtra("url"));
        close();
        // Closing saves progress, so the shelf copy must record chapter 2.
        assertEquals(2, shelfBook(book).getProgress().getLastReadChapterIndex());
    }

    @Test
    public void downloadBuysTheChaptersFromTheServer() throws Exception {
        Book book = serverBook();
        openAt(book, 1);
        tapPage(0.5f);
        assertTrue(activity.findViewById(R.id.btn_download).isEnabled());
        click(R.id.btn_download);
        // With no storage stats registered, the first tap shows the not-enough-space message;
        // registering stats for the files directory lets later taps pass that check.
        assertEquals(activity.getString(R.string.not_enough_storage_space),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_message)).getText().toString());
        ShadowStatFs.registerStats(HMApp.getApp().getFilesDir(), 100000, 50000, 50000);
        click(R.id.btn_download);
        // on the phone's mobile network the user first agrees to the data use, then taps again
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_right).performClick();
        // Accepting the data-use dialog sends nothing by itself. Only the next tap requests the
        // download, which gets a 404 and the "加载出错" toast because no answer is set yet.
        assertNull(asked.get("/pay/chapter/download"));
        click(R.id.btn_download);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载出错", ShadowToast.getTextOfLatestToast());

        answers.put("/pay/chapter/download", "{\"code\":\"0\"}");
        // Clearing the recorded requests and the toast lets the second try be told apart from the
        // first.
        asked.clear();
        ShadowToast.reset();
        click(R.id.btn_download);
        waitUntil(() -> asked.get("/pay/chapter/download") != null);
        String sent = asked.get("/pay/chapter/download").getBody().readUtf8();
        // The body must carry the book id and chapter 101's id.
        assertTrue(sent, sent.contains("bookId=s1") && sent.contains("chapterId=101"));
        idle();
        // A success answer shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipAboutToExpireShowsTheBanner() throws Exception {
        // An end time 36 hours ahead is expected to make the banner say the VIP ends within 2
        // days.
        answers.put("/user/vip", "{\"status\":1,\"endTime\":" + (System.currentTimeMillis() + 36 * 3600 * 1000L) + "}");
        Book book = serverBook();
        book.vipBookType = "1";
        put(book);
        openAt(book, 1);
        signIn();
        close();

        // opening the book asks the server for the VIP state again
        openAt(book, 1);
        // The status must have arrived before the next open, which is the one expected to show the
        // banner.
        waitUntil(() -> UserManager.getUserModule().getVipStatus() != null);
        close();
        openAt(book, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_vip_expired_read).getVisibility());
        assertEquals("你的VIP将在2天内到期，续费可继续免费阅读",
                ((TextView) activity.findViewById(R.id.tv_vip_expired_tips_read)).getText().toString());
        // the reading menu tells it too, until closed there
        tapPage(0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_vip_expired).getVisibility());
        click(R.id.close_vip_tips);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_vip_expired).getVisibility());
        click(R.id.close_vip_tips_read);
        close();
        openAt(book, 1);
        // After both banners are closed, neither shows on the next open.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_vip_expired_read).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_vip_expired).getVisibility());
    }

    /** Signs a user in from the reader, as the account asks. */
    private void signIn() {
        // The sign-in activity started by login is taken through FirstRun, built into a sign-in
        // page, filled and submitted; returnResult then passes its result back to the reader.
        UserManager.getUserModule().login(activity, null, null, false);
        ShadowActivity.IntentForResult started = FirstRun.takeStarted(activity);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText("13812345678");
        signIn.findViewById(R.id.sign_in_submit).performClick();
        FirstRun.returnResult(activity, started, signIn);
    }

    @Test
    public void errorReportCarriesTheBooksReadTypeAndShelfFlag() throws Exception {
        answers.put("/error/types", "{\"errTypes\":[{\"id\":\"5\",\"name\":\"内容缺失\"}]}");
        answers.put("/error/report", "{}");
        openAt(serverBook(), 1);
        signIn();
        tapPage(0.5f);
        click(R.id.btn_more);
        // The more button opens a popup; the third child of its list opens the error correction
        // page.
        RecyclerView items = shadowOf(HMApp.getApp()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        items.getChildAt(2).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        ErrorCorrectionActivity report = Robolectric.buildActivity(ErrorCorrectionActivity_.class, started).setup().get();
        // Waits until the error types from the server fill the list with its one entry, then picks
        // that entry.
        waitUntil(() -> ((ListView) report.findViewById(android.R.id.list)).getAdapter().getCount() == 1);
        ((ListView) report.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        report.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> asked.get("/error/report") != null);
        String sent = asked.get("/error/report").getBody().readUtf8();
        // The report must carry the book id, the read type for reading, and a shelf flag of 1.
        assertTrue(sent, sent.contains("contentId=s1") && sent.contains("readType=" + Book.BOOK_READ_TYPE_READ)
                && sent.contains("isShelf=1"));
    }

    @Test
    public void webBookGetsItsCoverAndCatalogAndGoesOnToTheSiteAtItsEnd() throws Exception {
        // The catalog page gives the title and og:image, and the two chapter pages link to each
        // other.
        answers.put("/novel/9/", "<html><head><title>星海</title>"
                + "<meta property=\"og:image\" content=\"http://img.example/9.jpg\"></head><body></body></html>");
        answers.put("/novel/9/1.html", "<html><head><title>第1章 启程</title></head><body><div id=\"content\">"
                + "船离开了港口。</div><a href=\"/novel/9/2.html\">下一章</a></body></html>");
        answers.put("/novel/9/2.html", "<html><head><title>第2章 靠岸</title></head><body><div id=\"content\">"
                + "船到了岛上。</div><a href=\"/novel/9/1.html\">上一章</a></body></html>");
        String first = server.url("/novel/9/1.html").toString();
        WebBook book = new WebBook("webbook_t1_9", "星海");
        book.parseUrl = first;
        // The book's parse address is its first chapter, and reading starts there.
        BookReadListenActivity.readWebBookFromCatalog(HMApp.getApp(), put(book), first, null);
        openStarted();
        assertEquals("第1章 启程", pageTitle());
        assertEquals("船离开了港口。", pageText().trim());
        waitFor("第2章", 3);
        assertEquals("船到了岛上。", pageText().trim());
        // The cover is not yet set when the page shows, so the shelf copy is polled until it is;
        // the kept catalog address must be the chapter pages' directory and the progress address
        // must be chapter two.
        waitUntil(() -> shelfBook(book).cover != null);
        WebBook kept = shelfBook(book);
        assertEquals("http://img.example/9.jpg", kept.cover);
        assertEquals(server.url("/novel/9/").toString(), kept.catalogUrl);
        assertEquals(server.url("/novel/9/2.html").toString(), kept.getProgress().getUrl());

        // Turning past the last web chapter must start an activity carrying that chapter's address
        // under EXTRA_URL and finish the reader.
        nextPage();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.url("/novel/9/2.html").toString(), site.getStringExtra(BookReadListenActivity.EXTRA_URL));
        assertTrue(activity.isFinishing());
    }
}
