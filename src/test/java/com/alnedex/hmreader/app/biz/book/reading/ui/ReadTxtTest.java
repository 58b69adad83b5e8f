/*
 * Reads the two-chapter text book page by page, turning with the base class's nextPage, prevPage
 * and nextChapter and checking pageTitle and pageText at each step. The second test closes the
 * book and reopens its shelf copy to see that the place was kept.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadTxtTest extends ReaderTestBase {

    @Test
    public void showsTheTextAndTurnsPagesIntoTheNextChapter() throws Exception {
        open(twoChapters());
        // A book opened at its start shows its cover first.
        assertTrue(model().isCoverShown());
        nextPage();
        assertFalse(model().isCoverShown());
        assertEquals("第一章 开端", pageTitle());
        String first = pageText();
        assertTrue(first, first.startsWith("春1段，山上的花都开了"));

        nextPage();
        String second = pageText();
        // The second page must not repeat the first paragraph's marker yet must still start with
        // the same character, so the text carries on from the first page.
        assertFalse(second.contains("春1段"));
        assertTrue(second, second.startsWith("春"));

        nextChapter(20);
        assertEquals("第二章 远行", pageTitle());
        assertEquals("他背起行囊出发了。", pageText().trim());

        prevPage();
        assertEquals("第一章 开端", pageTitle());
        // One step back from chapter two lands on chapter one's last page, which holds the
        // thirtieth paragraph.
        assertTrue(pageText(), pageText().contains("春30段"));
    }

    @Test
    public void reopensAtTheSavedPlace() throws Exception {
        LocalBook book = twoChapters();
        open(book);
        nextPage();
        nextChapter(20);
        close();

        // Reopens from the shelf copy rather than the original object, so the position must have
        // been saved when the book was closed.
        open(shelfBook(book));
        assertFalse(model().isCoverShown());
        assertEquals("第二章 远行", pageTitle());
        assertEquals("他背起行囊出发了。", pageText().trim());
    }
}
