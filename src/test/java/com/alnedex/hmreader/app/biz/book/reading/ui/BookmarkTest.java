/*
 * Checks the reader's bookmarks and its catalog drawer on the two-chapter book from
 * ReaderTestBase, and on an EPUB book. Bookmarks are added from the tap menu, then listed, opened
 * and deleted from the drawer's second tab; chapters are opened from its first tab. openCatalog
 * opens the drawer and picks the tab's ListView using views(), a recursive search of a view tree.
 * After reopening, the EPUB is checked for the chapter the catalog opened.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkTest extends ReaderTestBase {

    /** Opens the catalog drawer from the menu and shows its tab: 0 the catalog, 1 the bookmarks. */
    private ListView openCatalog(int tab) {
        // A tap at the page's horizontal middle brings up the menu whose catalog button opens the
        // drawer.
        tapPage(0.5f);
        click(R.id.btn_text_catalog);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        // The looper is idled so the pager has laid out its pages before the tab's page is taken
        // by child position.
        idle();
        // The first ListView found under the tab's page, searched depth-first by views.
        return views(pager.getChildAt(tab), ListView.class).get(0);
    }

    private static void tapRow(ListView list, int position) {
        // Clicks through the list's item-click path with the row's view, position and adapter id.
        // It then advances the main looper by one second, so the page the click opens is shown
        // before the caller asserts.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aBookmarkAddedFromTheMenuIsListedAndOpensItsPage() throws Exception {
        open(twoChapters());
        nextPage();
        nextPage();
        // After two page turns the third page of chapter 1 is the one bookmarked.
        String marked = pageText();
        tapPage(0.5f);
        click(R.id.menu_btn_bookmark);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_mark_view).getVisibility());
        nextChapter(20);
        assertEquals("第二章 远行", pageTitle());

        ListView bookmarks = openCatalog(1);
        assertEquals(1, bookmarks.getAdapter().getCount());
        View row = bookmarks.getChildAt(0);
        assertEquals("第一章 开端", ((TextView) row.findViewById(R.id.chapter)).getText().toString());
        String label = ((TextView) row.findViewById(R.id.label)).getText().toString();
        // The row's label must be a prefix of the marked page's text once trimmed; the label is
        // passed as the failure message.
        assertTrue(label, marked.startsWith(label.trim()));
        tapRow(bookmarks, 0);
        assertEquals(marked, pageText());
    }

    @Test
    public void aBookmarkDeletedFromTheDrawerLeavesThePageAndTheList() throws Exception {
        open(twoChapters());
        nextPage();
        tapPage(0.5f);
        click(R.id.menu_btn_bookmark);
        ListView bookmarks = openCatalog(1);
        assertEquals(1, bookmarks.getAdapter().getCount());

        // A long press on the first row opens a dialog; its right button is taken as the delete
        // confirmation.
        bookmarks.getOnItemLongClickListener().onItemLongClick(bookmarks, bookmarks.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_right).performClick();
        // Deletion finishes after the click, so the test polls until the page's bookmark marker is
        // gone.
        waitUntil(40, 1, () -> activity.findViewById(R.id.book_mark_view).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.book_mark_view).getVisibility());
        // the tab shows its empty view in place of the list
        assertFalse(openCatalog(1).isShown());
    }

    @Test
    public void theCatalogOpensAChapter() throws Exception {
        open(twoChapters());
        ListView catalog = openCatalog(0);
        // One row per chapter of the two-chapter book; row 1 opens the second chapter.
        assertEquals(2, catalog.getAdapter().getCount());
        tapRow(catalog, 1);
        assertEquals("第二章 远行", pageTitle());
    }

    @Test
    public void anEpubReopensAtTheChapterTheCatalogOpened() throws Exception {
        LocalBook book = ReadEpubTest.epubBook();
        open(book);
        tapRow(openCatalog(0), 1);
        close();
        open(shelfBook(book));
        // Catalog row 1 of this EPUB is expected to land at chapter index 2, and the reopened
        // shelf copy must restore that index.
        assertEquals(2, model().getCurrentChapterIndex());
    }

    /**
     * Collects matching views in pre-order: the root first if it matches, then each child's
     * subtree in child order.
     */
    static <T extends View> java.util.List<T> views(View root, Class<T> type) {
        java.util.List<T> out = new java.util.ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(views(g.getChildAt(i), type));
        }
        return out;
    }
}
