/*
 * Checks a web book whose site answers 404 to every request, so no chapter list can be parsed from
 * it. The reader is opened at the first chapter's address, and the catalog is opened from its menu
 * by openWebCatalog. The test asserts that the catalog screen's web view loads the book's catalog
 * address. It then asserts that a link followed on that page is handled by the page's
 * WebViewClient, which starts BookReadListenActivity with a WebChapter for exactly that link.
 */
package com.alnedex.hmreader.app.biz.book.catalog;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog.ui.TextCatalogAndBookmarkActivity;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web book whose catalog page gives no chapter list: the page itself is shown, and its links read. */
@RunWith(RobolectricTestRunner.class)
public class WebCatalogPageTest extends ReaderTestBase {

    // answers 404 to everything: the site has no parsable catalog
    private final MockWebServer site = new MockWebServer();

    @After
    public void stopSite() throws Exception {
        // Stops the server after each test so the next test's server does not inherit it.
        site.shutdown();
    }

    @Test
    public void catalogPageIsShownAndALinkOnItReadsThatChapter() throws Exception {
        site.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path gets 404, the catalog address as well as the chapter addresses.
                return new MockResponse().setResponseCode(404);
            }
        });
        site.start();
        // The reader starts at this address, and the same address serves as the book's parseUrl.
        String first = site.url("/book/7/1.html").toString();
        WebBook book = new WebBook("webbook_t1_7", "海边来信");
        book.parseUrl = first;
        book.catalogUrl = site.url("/book/7/").toString();
        // Reads the book at first, taps the middle of the page to bring up the menu, taps the
        // catalog button, and builds the started catalog activity.
        TextCatalogAndBookmarkActivity catalog = openWebCatalog(book, first);

        // The web catalog layout's first child is the pull-to-refresh wrapper, and
        // getRefreshableView unwraps the WebView inside it.
        WebView page = ((PullToRefreshProgressWebView) ((ViewGroup) catalog.findViewById(R.id.web_catalog_layout))
                .getChildAt(0)).getRefreshableView();
        // The page shown is the catalog address, not the chapter being read.
        assertEquals(book.catalogUrl, shadowOf(page).getLastLoadedUrl());
        String second = site.url("/book/7/2.html").toString();
        // A true return means the client took the link itself rather than letting the WebView load
        // it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, second));
        // The catalog activity, not the reader, records the start of the chapter reader.
        Intent read = shadowOf(catalog).getNextStartedActivity();
        assertEquals(BookReadListenActivity.class.getName(), read.getComponent().getClassName());
        // The chapter handed over keeps the tapped link's address unchanged.
        assertEquals(second, ((WebChapter) read.getSerializableExtra(BookReadListenActivity.EXTRA_CHAPTER)).getChapterInfo().getUrl());
    }
}
