/*
 * Parses a web book's catalog from pages served by a MockWebServer and checks the list the catalog
 * screen shows. Path /book/88/ has a latest-chapters section that repeats chapter 3 before the
 * full list of 1, 2 and 3. Path /book/89/ lists chapters 1, 2 and 12, and every other path gets
 * 404. Each test calls openCatalog to build a WebBook, read it at one chapter and open its catalog
 * from the reader, then calls laidOutList so that rows exist as child views. The tests check the
 * row count and order, that a tap starts the reader at that chapter's address, and which row is
 * painted as the chapter being read.
 */
package com.alnedex.hmreader.app.biz.book.catalog;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog.ui.TextCatalogAndBookmarkActivity;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The catalog of a web book, parsed from its site's catalog page, opened from the reader's menu. */
@RunWith(RobolectricTestRunner.class)
public class WebCatalogTest extends ReaderTestBase {

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh server.
     */
    private final MockWebServer site = new MockWebServer();

    @Before
    public void startSite() throws Exception {
        // The server starts before every test because openCatalog builds its addresses from
        // site.url.
        site.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/book/88/")) {
                    // Four chapter links in all: the dd under the latest-chapters dt repeats
                    // chapter 3, then chapters 1, 2 and 3 follow in order.
                    return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                            "<html><body><div class=\"box_con\"><div id=\"list\"><dl>"
                            + "<dt>最新章节</dt><dd><a href=\"/book/88/3.html\">第3章 归来</a></dd>"
                            + "<dd><a href=\"/book/88/1.html\">第1章 出发</a></dd>"
                            + "<dd><a href=\"/book/88/2.html\">第2章 远行</a></dd>"
                            + "<dd><a href=\"/book/88/3.html\">第3章 归来</a></dd>"
                            + "</dl></div></div></body></html>");
                }
                if (request.getPath().equals("/book/89/")) {
                    // Chapter 12's address begins the same way as chapter 1's, up to and including
                    // the digit 1, which is what the marking test depends on.
                    return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                            "<html><body><div class=\"box_con\"><div id=\"list\"><dl><dt>正文</dt>"
                            + "<dd><a href=\"/book/89/1.html\">第1章 出发</a></dd>"
                            + "<dd><a href=\"/book/89/2.html\">第2章 远行</a></dd>"
                            + "<dd><a href=\"/book/89/12.html\">第12章 归来</a></dd>"
                            + "</dl></div></div></body></html>");
                }
                // Chapter pages themselves are never served, so only the catalog parse matters to
                // these tests.
                return new MockResponse().setResponseCode(404);
            }
        });
        site.start();
    }

    @After
    public void stopSite() throws Exception {
        site.shutdown();
    }

    /** Reads the site's book at /book/{bookDir}/{chapter} and opens its catalog from the reader. */
    private TextCatalogAndBookmarkActivity openCatalog(String bookDir, String chapter) {
        // The catalog address is the book's directory, and the chapter read first sits inside it.
        String chapterUrl = site.url("/book/" + bookDir + "/" + chapter).toString();
        WebBook book = new WebBook("webbook_t1_" + bookDir, "星河旅人");
        book.parseUrl = chapterUrl;
        book.catalogUrl = site.url("/book/" + bookDir + "/").toString();
        return openWebCatalog(book, chapterUrl);
    }

    /**
     * Without a measure and layout the ListView makes no child views, and getChildAt would return
     * null.
     */
    private static ListView laidOutList(TextCatalogAndBookmarkActivity catalog) {
        ListView list = (ListView) catalog.findViewById(android.R.id.list);
        // Both measure specs are 0, that is UNSPECIFIED with no size, before the list is laid out
        // at 480 by 800.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void catalogListsTheChaptersAndATapReadsOne() {
        TextCatalogAndBookmarkActivity catalog = openCatalog("88", "1.html");

        // the "latest chapters" row before the list is left out
        ListView list = laidOutList(catalog);
        // Three rows, not four, so the repeated chapter 3 from the latest-chapters section is not
        // counted.
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 holds chapter 2, which shows that the rows follow the main list's order of 1, 2,
        // 3.
        assertEquals("第2章 远行", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // Clicks position 1 with id 1, the row for chapter 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent read = shadowOf(catalog).getNextStartedActivity();
        assertEquals(BookReadListenActivity.class.getName(), read.getComponent().getClassName());
        WebChapter chapter = (WebChapter) read.getSerializableExtra(BookReadListenActivity.EXTRA_CHAPTER);
        // The reader is handed chapter 2's full address on the mock site.
        assertEquals(site.url("/book/88/2.html").toString(), chapter.getChapterInfo().getUrl());
    }

    @Test
    public void theChapterBeingReadIsMarkedNotAnEarlierOneItsAddressContains() {
        // Reading at 12.html makes the third row the chapter being read.
        TextCatalogAndBookmarkActivity catalog = openCatalog("89", "12.html");

        ListView list = laidOutList(catalog);
        // The marking colour is the resource search_hot_red, read through the catalog's own
        // resources.
        int marked = catalog.getResources().getColor(R.color.search_hot_red);
        // Row 2 is chapter 12, and its text is painted in the marking colour.
        assertEquals(marked, ((TextView) list.getChildAt(2).findViewById(android.R.id.text1)).getCurrentTextColor());
        // Row 0, chapter 1, whose address shares a prefix with 12.html's, keeps a different
        // colour.
        assertNotEquals(marked, ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getCurrentTextColor());
    }
}
