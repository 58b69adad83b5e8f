/*
 * Drives the book search screen end to end under Robolectric, opened from the main activity's
 * search button, against a MockWebServer that answers hot keywords, suggestions, a category and
 * book results with fixed JSON. The server's address is stored as the server URL preference in
 * setUp, before any activity is built. IO-scheduled work runs inline on the calling thread, but
 * results posted to the main looper appear only after idle() drains it, so each test types or
 * clicks, idles, then reads rows back through the list adapters. pagesAsked records every page
 * parameter of the book requests so the paging test can check which pages were fetched.
 */
package com.alnedex.hmreader.app.biz.book.search;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.search.ui.SearchActivity;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.facebook.soloader.SoLoader;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.alnedex.hmreader.app.biz.book.search.SearchTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The book search of the program's own server, served on this machine, opened from the shelf. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * A copy-on-write list, because the dispatcher adds to it on MockWebServer's serving threads
     * while the test thread reads it.
     */
    private final List<String> pagesAsked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode();
        // Trampoline makes IO work run on the thread that subscribes, so no request is still in
        // flight when idle() returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Each branch matches a path and, where given, exact query values; anything else,
        // including a suggestion request for another keyword, gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                String keyword = request.getRequestUrl().queryParameter("keyword");
                if (path.equals("/search/hotkeys")) {
                    return json("[{\"keyword\":\"三体\"}]");
                }
                if (path.equals("/search/suggest") && "星河".equals(keyword)) {
                    return json("[{\"type\":\"1\",\"keyword\":\"星河旅人\"},{\"type\":\"2\",\"keyword\":\"星河\"}]");
                }
                if (path.equals("/search/category")) {
                    return json("{\"category\":{\"firstCategoryId\":\"3\",\"books\":[{\"bookId\":\"b2\",\"name\":\"远航\"}]}}");
                }
                if (path.equals("/search/books")) {
                    // The page is recorded before any keyword check, so requests answered with an
                    // empty list are counted too.
                    String page = request.getRequestUrl().queryParameter("page");
                    pagesAsked.add(page);
                    if ("星河旅人".equals(keyword) && "1".equals(page)) {
                        return json("[{\"bookId\":\"b1\",\"name\":\"星河旅人\",\"author\":\"林远\"}]");
                    }
                    // The paging test relies on this first page being full, unlike the single book
                    // returned for 星河旅人.
                    if ("海".equals(keyword) && "1".equals(page)) {
                        // a full page: as many books as the page size the search asks for
                        StringBuilder books = new StringBuilder("[");
                        for (int i = 0; i < 10; i++) {
                            books.append(i == 0 ? "" : ",").append("{\"bookId\":\"h").append(i).append("\",\"name\":\"海").append(i).append("\"}");
                        }
                        return json(books.append("]").toString());
                    }
                    // Other keywords and later pages get an empty list, so page 2 for 海 ends the
                    // results and no page 3 is requested.
                    return json("[]");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Stored before any screen exists, so the screens' requests that use this preference reach
        // the mock server.
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the scheduler hooks so later tests in the same JVM do not inherit trampoline
        // scheduling; RxAndroidPlugins is reset as well because one test sets its main-thread
        // handler.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    private SearchActivity openFromShelf() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FirstRun.accept(main);
        main.findViewById(R.id.search).performClick();
        // Robolectric records the intent instead of launching it; the test checks the target and
        // then builds SearchActivity from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Delivers the hot keyword response, which reaches the list through the main looper.
        idle();
        return page;
    }

    @Test
    public void typingShowsShelfBooksAndServerSuggestions() {
        Book onShelf = new Book();
        onShelf.bookId = "s1";
        onShelf.name = "星河纪事";
        onShelf.setProgress(new BookProgress("s1", 1, 0, Book.BOOK_READ_TYPE_READ, 1));
        // The main-thread handler is trampoline only while the book is saved, so a result
        // delivered on the main thread reaches blockingFirst without the looper being idled; it is
        // reset before the screens open.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        ShelfManager.getInstance().saveBook(onShelf).blockingFirst();
        RxAndroidPlugins.reset();

        SearchActivity page = openFromShelf();
        // Hot keyword rows use the platform's text1 id, so the label is read from
        // android.R.id.text1.
        assertEquals(list("三体"), texts((ListView) page.findViewById(R.id.search_hot_list), android.R.id.text1));

        ((EditText) page.findViewById(R.id.search_edit)).setText("星河");
        idle();
        // Typing 星河 shows the shelf book 星河纪事 saved above, and the suggestions keep the server's
        // order: the type 1 entry first, then type 2.
        assertEquals(list("星河纪事"), texts((ListView) page.findViewById(R.id.search_shelf_list), R.id.bookTitle));
        assertEquals(list("星河旅人", "星河"), texts((ListView) page.findViewById(R.id.search_suggest_list), R.id.key_word));
    }

    @Test
    public void searchShowsTheServersBooks() {
        SearchActivity page = search("星河旅人");

        assertEquals(View.VISIBLE, page.findViewById(R.id.search_result_container).getVisibility());
        ListView results = page.findViewById(R.id.book_list_view);
        // Row 0 is a category tip carrying the keyword; row 1 is the server's book b1.
        assertEquals(list("分类：星河旅人", "星河旅人"), texts(results, R.id.result_title));

        // a book opens its detail page
        results.getAdapter().getView(1, null, results).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("b1", detail.getStringExtra("bookId"));
    }

    @Test
    public void scrollingToTheEndOfAFullPageAsksForTheNextPage() {
        SearchActivity page = search("海");
        ListView results = page.findViewById(R.id.book_list_view);
        // the category tip and ten books
        assertEquals(11, texts(results, R.id.result_title).size());

        // the user scrolls to the end of the list
        for (int i = 0; i < 5; i++) {
            results.scrollListBy(results.getHeight());
        }
        idle();
        // Page 1 comes from the search and page 2 from scrolling; the empty page 2 stops further
        // requests.
        assertEquals(list("1", "2"), pagesAsked);
    }

    @Test
    public void aSearchAfterTheScreenIsRebuiltShowsOneResultList() {
        // Built without an intent, so this screen does not come from the shelf.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.search_edit)).setText("星河旅人");
        controller.get().findViewById(R.id.search_button).performClick();
        idle();
        // the screen is rebuilt, e.g. on a rotation, and the user searches again
        controller.recreate();
        ((EditText) controller.get().findViewById(R.id.search_edit)).setText("星河旅人");
        controller.get().findViewById(R.id.search_button).performClick();
        idle();

        ViewGroup results = controller.get().findViewById(R.id.search_result_container);
        // A single child shows that the second search left exactly one result list in the
        // container.
        assertEquals(1, results.getChildCount());
    }

    private SearchActivity search(String keyword) {
        SearchActivity page = openFromShelf();
        ((EditText) page.findViewById(R.id.search_edit)).setText(keyword);
        page.findViewById(R.id.search_button).performClick();
        idle();
        return page;
    }

    /**
     * Renders each adapter position into a fresh row and collects the text of the given view id;
     * rows without that id are skipped, and a null adapter yields an empty list.
     */
    private static List<String> texts(ListView listView, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            TextView text = row == null ? null : (TextView) row.findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Builds a mutable ArrayList so that assertEquals compares it element by element, in order,
     * with the list from texts.
     */
    private static List<String> list(String... values) {
        List<String> list = new ArrayList<>();
        for (String value : values) {
            list.add(value);
        }
        return list;
    }
}
