/*
 * Drives the listen page end to end under Robolectric. Each test first calls openListenPage, which
 * runs the base class's openAndListen and then takes the listen fragment from the activity's
 * fragment container, keeping it in page. The helpers below read the subtitle adapter or a text
 * view of that page, or click one of its views and walk one step. The tests then compare the
 * adapter's highlight range and the player's state with what the page shows, so every helper needs
 * openListenPage to have run first.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ListenTestBase;
import com.alnedex.hmreader.app.biz.book.reading.service.BaseEPubTextPlayItem;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;
import com.alnedex.hmreader.common.widget.SubtitleItemView;
import com.iflytek.lab.bean.Range;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The listen page opened from the reader's audio icon: its subtitles follow the sentence read, a
 * tapped line is read from, its timer button opens the sleep timer; an EPUB book is listened to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenPageTest extends ListenTestBase {

    /**
     * Set only by openListenPage and null until then, so the helpers below throw if called before
     * a page is opened.
     */
    private BookListenFragment page;

    /** Opens the book, lets Android create the player service, taps the audio icon. */
    private void openListenPage(LocalBook book) {
        openAndListen(book);
        // The cast holds only while the container shows the listen fragment; if the audio tap
        // opened anything else, the test fails here with a ClassCastException.
        page = (BookListenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private SubtitleAdapter subtitles() {
        // Reaches the adapter through the list view rather than the fragment, so the test sees the
        // same data the list draws.
        return (SubtitleAdapter) ((ListView) page.getView().findViewById(R.id.subtitle_list)).getAdapter();
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        page.getView().findViewById(id).performClick();
        // A click alone leaves posted work pending; walking one step lets its effects reach the
        // views before the caller asserts.
        walk(1);
    }

    @Test
    public void subtitlesFollowTheSentenceAndATappedLineIsRead() throws Exception {
        openListenPage(twoChapters());
        assertEquals("小燕", text(R.id.anchor_name));
        assertEquals("第一章 开端", text(R.id.chapter_name));
        assertEquals("暂停", text(R.id.btn_play));
        Range first = subtitles().getHighlightRange();
        walk(30);
        Range later = subtitles().getHighlightRange();
        assertTrue(later.start > first.start);
        ListView list = (ListView) page.getView().findViewById(R.id.subtitle_list);
        assertTrue(list.getSelectedItemPosition() > 0 || list.getFirstVisiblePosition() > 0);

        // a later line of the page shown, tapped at its start, is read from the sentence start before it
        String shown = pageText();
        int line = 0;
        TextLine tapped = subtitles().getItem(line);
        // Skips lines until one is not a paragraph start, starts at least ten characters past the
        // highlighted sentence's end, and has its trimmed text on the reader page. For example,
        // with later.end at 40, a line starting at 45 is passed over and one starting at 50 is
        // taken. If no line qualifies, getItem runs past the data and the test fails.
        while (tapped.isNewParagraph || tapped.start < later.end + 10
                || !shown.contains(tapped.content.substring(tapped.start, tapped.end).trim())) {
            tapped = subtitles().getItem(++line);
        }
        // The expected start is just after the last full-width comma at or before the line's
        // start; with no comma, lastIndexOf gives -1 and the expected start becomes 0.
        int sentenceStart = tapped.content.lastIndexOf('，', tapped.start) + 1;
        SubtitleItemView view = (SubtitleItemView) subtitles().getView(line, null, list).findViewById(R.id.text);
        long now = SystemClock.uptimeMillis();
        // The item view gets an ACTION_DOWN at (1,1) before the click, so the tap counts as
        // landing at the line's start.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.performClick();
        idle();
        assertEquals(sentenceStart, subtitles().getHighlightRange().start);
        // The tap must leave the player in state 4, and the play button must move it to 5 and
        // change its label to "播放"; the numbers are compared as they stand.
        assertEquals(4, player.getState());

        tap(R.id.btn_play);
        assertEquals(5, player.getState());
        assertEquals("播放", text(R.id.btn_play));

        // back to the reader
        activity.onBackPressed();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BookReadFragment);
    }

    @Test
    public void timerButtonOpensTheSleepTimer() throws Exception {
        openListenPage(twoChapters());
        tap(R.id.btn_timer);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEpubBookIsListenedTo() throws Exception {
        LocalBook book = ReadEpubTest.epubBook();
        openListenPage(book);
        // An EPUB book must get an EPUB play item and show chapter one first. After walk(60),
        // reading has reached spine index 1, and the shelf copy's progress records the TTS read
        // type.
        assertTrue(BaseEPubTextPlayItem.isEPubPlayItem(player.getPlayItem()));
        assertEquals(4, player.getState());
        assertTrue(subtitles().getData().get(0).content.contains("山路弯弯"));

        walk(60);
        assertEquals(1, ((BaseEPubTextPlayItem) player.getPlayItem()).getSpineIndex());
        assertTrue(subtitles().getData().get(0).content.contains("山顶上看得见整座城"));
        assertEquals(Book.BOOK_READ_TYPE_TTS, shelfBook(book).getProgress().getReadType());
    }
}
