/*
 * Drives the reading screen and the player service together under Robolectric, with the base
 * class's mock server answering chapter requests from the answers map. Each test puts a book on
 * the shelf, opens BookReadListenActivity from the intent the app starts, and waits for the
 * expected page title. It then either checks that nothing is being spoken, or starts listening
 * through listen() and calls walk to move the player on. Web books come as HTML pages that link to
 * the next page; server books come as a JSON catalog plus one JSON chapter per chapterId. Each
 * test ends by reading the shelf copy's progress to see where reading was recorded.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.app.Activity;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.WebBookRepository;
import com.alnedex.hmreader.app.biz.book.domain.AbstractChapter;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService_;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookChapterModel;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.ReplaceRuleBookModel;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;
import com.alnedex.hmreader.app.biz.user.login.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listening to a web book opened from the web search's reader mode, and to a book of the
 * program's server: the engine stand-in walks the chapter and goes on to the next one. A web book
 * opened from the shelf to read is not read aloud by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class WebListenTest extends ListenTestBase {

    /** Answers by path (and chapterId); anchors as the base answers them; any other path 404. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    /**
     * Runs before each test and wraps whatever dispatcher the server already has. Paths found in
     * answers are served from the map, and every other request falls through to that earlier
     * dispatcher.
     */
    @Before
    public void answerPages() {
        final Dispatcher anchors = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The lookup key is the encoded path, followed by "?" and the chapterId when the
                // query has one. For example, "/book/chapter?chapterId=301" looks up
                // "/book/chapter?301", while "/fog/1.html" looks up itself; any other query
                // parameter is ignored.
                String id = request.getRequestUrl().queryParameter("chapterId");
                String body = answers.get(request.getRequestUrl().encodedPath() + (id != null ? "?" + id : ""));
                return body != null ? new MockResponse().setBody(body) : anchors.dispatch(request);
            }
        });
    }

    /**
     * Builds a string of count NUL characters and replaces each one with the sentence, giving
     * count copies with no separator. lines(12) is the long first chapter used below, and lines(0)
     * would be empty.
     */
    private static String lines(int count) {
        return new String(new char[count]).replace("\0", "夜里下了一场雨，街上的灯一盏一盏地亮了。");
    }

    private static void waitUntil(BooleanSupplier done) {
        // Uses the same three-argument waitUntil of the base class that settle calls with 10 and
        // 0.
        waitUntil(100, 1, done);
    }

    /** Half a second for the background saves, with the main thread's work done but no time passing. */
    private static void settle() {
        // The supplier is always false, so no condition ends the wait early.
        waitUntil(10, 0, () -> false);
    }

    private void listen() {
        // The service is built from the intent the reader itself started, so it is the player the
        // reader is bound to. It must exist before the audio button is clicked, so the click has a
        // player to start.
        service = Robolectric.buildService(PlayerService_.class, shadowOf(activity).getNextStartedService()).create();
        player = service.get();
        click(R.id.audio_image);
        walk(1);
    }

    /** Puts the server's book on the shelf and opens it at its first chapter, as the shelf does. */
    private Book openServerBook(String bookId, String chargeMode, String firstTitle) {
        Book book = new Book();
        book.setBookId(bookId);
        // The name is set to the id; the tests only look the book up again through shelfBook.
        book.name = bookId;
        book.chargeMode = chargeMode;
        put(book);
        // Opens at chapter 1 with source "shelf". The started intent is taken from the
        // application's shadow because readBook is given the application context.
        BookReadListenActivity.readBook(HMApp.getApp(), book, 1, "shelf", null);
        controller = Robolectric.buildActivity(BookReadListenActivity.class,
                shadowOf(HMApp.getApp()).getNextStartedActivity()).setup();
        activity = controller.get();
        // Opening is done only once the first chapter's title is on the page, so callers can act
        // on a laid-out page.
        waitUntil(() -> firstTitle.equals(pageTitle()));
        return book;
    }

    /**
     * A web book on the shelf at its first chapter, opened as the shelf does; the player already
     * runs, as the main screen starts it.
     */
    private WebBook openFogBook() {
        // Page 1 holds twelve sentences and links to page 2; page 2 has no next link, so it is the
        // last page.
        answers.put("/fog/1.html", "<html><head><title>第1章 起雾</title></head><body><div id=\"content\">"
                + lines(12) + "</div><a href=\"/fog/2.html\">下一章</a></body></html>");
        answers.put("/fog/2.html", "<html><head><title>第2章 雾散</title></head><body><div id=\"content\">"
                + "雾散了。</div></body></html>");
        WebBook book = new WebBook("webbook_fog_1", "雾");
        ((BookProgress) book.getProgress()).setUrl(server.url("/fog/1.html").toString());
        // Here the service is created directly, not from the reader's intent, so the player exists
        // before the book is opened.
        service = Robolectric.buildService(PlayerService_.class).create();
        player = service.get();
        // Unlike openServerBook, no chapter index is passed; the start comes from the progress URL
        // set above.
        BookReadListenActivity.readBook(HMApp.getApp(), put(book), "from_bookshelf", null);
        controller = Robolectric.buildActivity(BookReadListenActivity.class,
                shadowOf(HMApp.getApp()).getNextStartedActivity()).setup();
        activity = controller.get();
        waitUntil(() -> "第1章 起雾".equals(pageTitle()));
        return book;
    }

    @Test
    public void webBookOpenedToReadShowsNoSpokenHighlight() {
        openFogBook();
        TextPage page = (TextPage) model().getRenderer();
        // A null spoken range for the shown page, together with a player that is not playing,
        // means the opened book is not being read aloud.
        assertNull(((ReplaceRuleBookModel) model()).getRange(page.getPageId()));
        assertFalse(player.isPlaying());
    }

    @Test
    public void webBookReadIntoItsNextChapterKeepsThatChapterAsItsPlace() {
        WebBook book = openFogBook();
        // The reader moves to page 2 on its own, without the player.
        nextChapter(10);
        assertEquals("第2章 雾散", pageTitle());
        // the reader's save lands, then a voice reading on (the fault) would save over it
        settle();
        // The player is walked on and then given time to save, so that any save it made would have
        // landed before the assertion below.
        walk(3);
        settle();
        assertEquals(server.url("/fog/2.html").toString(), shelfBook(book).getProgress().getUrl());
    }

    @Test
    public void webBookFromTheSearchIsListenedToIntoItsNextPage() {
        answers.put("/novel/3/1.html", "<html><head><title>第1章 夜雨</title></head><body><div id=\"content\">"
                + lines(12) + "</div><a href=\"/novel/3/2.html\">下一章</a></body></html>");
        answers.put("/novel/3/2.html", "<html><head><title>第2章 天晴</title></head><body><div id=\"content\">"
                + "雨停了，太阳出来了。</div></body></html>");
        String first = server.url("/novel/3/1.html").toString();
        WebBook book = new WebBook("webbook_t3_3", "夜雨");
        // The search book carries only parseUrl, not a progress URL.
        book.parseUrl = first;
        put(book);
        // the search page hands its page over in reader mode
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookReadListenActivity.webSearch(host, null, false, null);
        BookReadListenActivity search = Robolectric.buildActivity(BookReadListenActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The main-thread scheduler is replaced with a trampoline so that main-thread steps in
        // fetchChapter run inline and blockingFirst can return on this thread. It is reset right
        // after, so the screens below use the normal scheduler again.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        WebChapter chapter = (WebChapter) new WebBookRepository().fetchChapter(book, first).blockingFirst().data;
        RxAndroidPlugins.reset();
        // Reader mode receives the book and the already fetched first chapter, and starts the
        // reader screen that the test then builds.
        search.onClickReaderMode(book, chapter);
        controller = Robolectric.buildActivity(BookReadListenActivity.class, shadowOf(search).getNextStartedActivity()).setup();
        activity = controller.get();
        waitUntil(() -> "第1章 夜雨".equals(pageTitle()));

        listen();
        assertEquals(4, player.getState());
        // The first spoken item is the chapter title, a newline, and then the chapter's text.
        assertTrue(player.getPlayingItem().getText().startsWith("第1章 夜雨\n夜里下了一场雨"));
        walk(20);
        IBookProgress progress = shelfBook(book).getProgress();
        // After twenty walks the shelf copy records listening as the read type. It is still on the
        // first page's URL, with a non-zero offset inside that chapter.
        assertEquals(Book.BOOK_READ_TYPE_TTS, progress.getReadType());
        assertEquals(first, progress.getUrl());
        assertTrue(progress.getLastReadChapterOffset() > 0);

        // The player fetches the linked page 2 itself; the test waits for its current chapter to
        // become that page.
        waitUntil(() -> "第2章 天晴".equals(player.getCurrentChapter().getChapterInfo().getName()));
        // The short second chapter is a single item: its title, a newline and its whole text.
        assertEquals("第2章 天晴\n雨停了，太阳出来了。", player.getPlayingItem().getText());
        walk(1);
        assertEquals("第2章 天晴", pageTitle());
        // After one more walk, the reader shows the player's chapter, and the shelf progress now
        // holds the second page's URL.
        assertEquals(server.url("/novel/3/2.html").toString(), shelfBook(book).getProgress().getUrl());
    }

    @Test
    public void listeningStopsAtAPricedChapterAndTheReaderShowsItsPayPage() {
        answers.put("/book/catalog", "{\"catalog\":[{\"chapterId\":301,\"chapterIndex\":\"1\",\"name\":\"第一章 试读\"},"
                + "{\"chapterId\":302,\"chapterIndex\":\"2\",\"name\":\"第二章 付费\"}]}");
        answers.put("/book/chapter?301", "{\"chapter\":{\"chapterId\":301,\"name\":\"第一章 试读\"},\"content\":\""
                + lines(2) + "\"}");
        // Chapter 302 comes with a price, isOrder "0" and no content field.
        answers.put("/book/chapter?302", "{\"chapter\":{\"chapterId\":302,\"name\":\"第二章 付费\",\"price\":\"5\","
                + "\"isOrder\":\"0\"}}");
        openServerBook("s4", "2", "第一章 试读");
        listen();
        // Listening starts on the free chapter 301; state 1 is the value the test expects once the
        // player has stopped at the priced chapter.
        waitUntil(() -> player.getState() == 1);
        walk(30);
        assertEquals(1, player.getState());
        // Thirty further walks leave the state at 1, and the player's chapter is index "2", the
        // priced one.
        assertEquals("2", player.getCurrentChapter().getChapterInfo().getChapterIndex());
        // the reader is at the chapter to buy: its pay page, and buying asks for a user first
        waitUntil(() -> ((BookChapterModel) model()).getCurrentChapterData() != null);
        AbstractChapter shown = ((BookChapterModel) model()).getCurrentChapterData();
        assertEquals("2", shown.getChapterInfo().getChapterIndex());
        // The reader holds chapter 2's data but does not render it as a text page. Its next
        // activity started for a result is SignInActivity.
        assertFalse(model().getRenderer() instanceof TextPage);
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void serverBookIsListenedToIntoItsNextChapter() {
        answers.put("/book/catalog", "{\"catalog\":[{\"chapterId\":201,\"chapterIndex\":\"1\",\"name\":\"第一章 雨夜\"},"
                + "{\"chapterId\":202,\"chapterIndex\":\"2\",\"name\":\"第二章 天晴\"}]}");
        answers.put("/book/chapter?201", "{\"chapter\":{\"chapterId\":201,\"name\":\"第一章 雨夜\"},\"content\":\""
                + lines(12) + "\"}");
        // Both chapters have content here, and the book is opened with charge mode "0".
        answers.put("/book/chapter?202", "{\"chapter\":{\"chapterId\":202,\"name\":\"第二章 天晴\"},\"content\":\"雨停了。\"}");
        Book book = openServerBook("s3", "0", "第一章 雨夜");
        listen();
        assertEquals(4, player.getState());
        walk(20);
        assertEquals(Book.BOOK_READ_TYPE_TTS, shelfBook(book).getProgress().getReadType());
        waitUntil(() -> "2".equals(player.getCurrentChapter().getChapterInfo().getChapterIndex()));
        assertEquals("第二章 天晴\n雨停了。", player.getPlayingItem().getText());
        walk(1);
        // the reader follows the player into the chapter
        assertEquals("第二章 天晴", pageTitle());
        // The saved chapter index follows the catalog's chapterIndex values, so reaching the
        // second chapter saves 2.
        assertEquals(2, shelfBook(book).getProgress().getLastReadChapterIndex());
    }
}
