/*
 * Drives listening to books in the reader through ListenTestBase. Each test opens a book and
 * starts the player, usually the two-chapter TXT from twoChapters or the EPUB from ReadEpubTest.
 * It then moves main-looper time forward with walk and checks the player's state, the highlight
 * range the reading model keeps, the page text, and the progress the shelf saves. Other tests
 * apply a book's pronunciation rule through ReplaceRuleRepository, send headset media-button
 * intents straight to HeadsetControlReceiver, and choose the end-of-chapter timer in TimerDialog.
 * The expected states are the numbers the player reports: 4 while reading goes on, 5 after the
 * first headset press, 1 once the timer has run out.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.content.Intent;
import android.view.KeyEvent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.app.biz.book.reading.service.BaseEPubTextPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService_;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadEpubTest;
import com.alnedex.hmreader.app.biz.book.reading.ui.TimerDialog;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookChapterModel;
import com.alnedex.hmreader.app.biz.converter.replace.db.ReplaceRuleRepository;
import com.alnedex.hmreader.app.player.PlayingItem;
import com.iflytek.lab.bean.Range;
import com.iflytek.msc.SpeechEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listening to a local TXT book from the reader: the speech engine stand-in walks the chapter
 * sentence by sentence, the reader follows, and the player can be paused, resumed and timed.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenTest extends ListenTestBase {

    /**
     * Range 1 of the current chapter model, which indexes into the playing item's text, as the
     * pronunciation test shows.
     */
    private Range highlight() {
        return ((BookChapterModel) model()).getRange(1);
    }

    @Test
    public void listenFollowsTheReaderAndMovesToTheNextChapter() throws IOException {
        LocalBook book = twoChapters();
        openAndListen(book);

        // 4 is the state this test expects once listening has begun, and a foreground notification
        // must exist.
        assertEquals(4, player.getState());
        assertNotNull(shadowOf(player).getLastForegroundNotification());
        Range first = highlight();
        assertNotNull(first);
        String firstPage = pageText();

        // Sixty seconds of looper time move the highlight forward past its first start and turn
        // the page.
        walk(60);
        assertTrue(highlight().start > first.start);
        assertFalse(firstPage.equals(pageText()));
        // Listening switches the saved read type from BOOK_READ_TYPE_READ, set in txtBook, to
        // BOOK_READ_TYPE_TTS.
        assertEquals(Book.BOOK_READ_TYPE_TTS, shelfBook(book).getProgress().getReadType());

        // 200 more seconds reach the second chapter, whose index the player reports as the string
        // "2" and whose title line contains 远行.
        walk(200);
        assertEquals("2", player.getCurrentChapter().getChapterInfo().getChapterIndex());
        assertTrue(pageTitle().contains("远行"));
    }

    @Test
    public void anEpubPageFollowsTheSentenceIntoTheNextChapter() throws Exception {
        openAndListen(ReadEpubTest.epubBook());
        // The EPUB opens on model chapter index 1.
        assertEquals(1, model().getCurrentChapterIndex());
        walk(60);
        assertEquals(1, ((BaseEPubTextPlayItem) player.getPlayItem()).getSpineIndex());
        // After 60 seconds the play item is at spine index 1 while the model shows chapter index
        // 2, so the page has followed the sentence into the next chapter.
        assertEquals(2, model().getCurrentChapterIndex());
    }

    @Test
    public void listenStartsOnThePageRead() throws IOException {
        open(twoChapters());
        nextPage();
        nextPage();
        // The start offset of the third page, reached after two turns.
        int pageStart = fragment().getBookInfo().pageStart;
        // The reader started the player service when it opened, and the service is built from that
        // recorded intent, as openAndListen does.
        service = Robolectric.buildService(PlayerService_.class, shadowOf(activity).getNextStartedService()).create();
        player = service.get();
        click(R.id.audio_image);
        // idle runs only what is due now, so the check sees the very first sentence before any
        // time passes.
        idle();
        // the first sentence read is the page's first
        assertEquals(pageStart, highlight().start);
    }

    @Test
    public void listeningSavesTheSentenceWhereTheReaderPlacesIt() throws IOException {
        LocalBook book = twoChapters();
        openAndListen(book);
        walk(5);
        // the reader counts a chapter's offsets in its text, after the title line the player reads first
        int sentence = highlight().start - "第一章 开端\n".length();
        // The offset must lie past the chapter's start, so the next check cannot pass on a zero.
        assertTrue(sentence > 0);
        assertEquals(sentence, shelfBook(book).getProgress().getLastReadChapterOffset());
    }

    @Test
    public void pronunciationRuleIsSpokenButNotShown() throws Exception {
        LocalBook book = twoChapters();
        // a speech rule of the book, as the replace-rule page keeps it (in this test's database)
        Field repository = ReplaceRuleRepository.class.getDeclaredField("instance");
        repository.setAccessible(true);
        repository.set(null, null);
        // subscribe runs the insert in place because ReaderTestBase routes the io scheduler to
        // trampoline.
        ReplaceRuleRepository.getInstance().insertRule(new ReplaceRule("山", "山上", "山[=shan1]上", 2, book.getBookId())).subscribe();
        openAndListen(book);
        walk(1);
        String page = pageText();
        // The page shows the plain replacement 山上, with no [= mark in it.
        assertTrue(page, page.contains("春1段，山上的花都开了") && !page.contains("[="));
        // The text actually sent for speech sits in the playing item's SpeechEngine, reached
        // through two private fields.
        Field engine = PlayingItem.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Field text = SpeechEngine.class.getDeclaredField("text");
        text.setAccessible(true);
        String spoken = (String) text.get(engine.get(player.getPlayingItem()));
        // The spoken text keeps the mark 山[=shan1]上 from the rule.
        assertTrue(spoken, spoken.contains("春1段，山[=shan1]上的花都开了"));
        // the clause read with the mark is highlighted where the page shows it
        String shown = player.getPlayingItem().getText();
        Range range = highlight();
        // Range 1 indexes the shown text, so the mark's extra characters in the spoken text do not
        // shift the highlighted clause.
        assertEquals("山上的花都开了，", shown.substring(range.start, range.end));
    }

    private void pressMediaKey(int keyCode) {
        // A media-button intent carrying an ACTION_UP key event, delivered by calling the receiver
        // directly with the app context.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        new HeadsetControlReceiver().onReceive(HMApp.getApp(), intent);
    }

    @Test
    public void headsetPausesAndResumes() throws IOException {
        openAndListen(twoChapters());

        // The first headset-hook press moves the player to state 5, and the offset then stays put
        // for 30 seconds.
        pressMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(5, player.getState());
        int offset = player.getPlayingOffset();
        walk(30);
        assertEquals(offset, player.getPlayingOffset());

        // A second press of the same key resumes reading: the state is back to 4 and the offset
        // moves on.
        pressMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        walk(10);
        assertEquals(4, player.getState());
        assertTrue(player.getPlayingOffset() > offset);
    }

    @Test
    public void sleepTimerStopsAtTheEndOfTheChapter() throws IOException {
        LocalBook book = twoChapters();
        openAndListen(book);

        TimerDialog dialog = new TimerDialog(activity);
        dialog.show();
        // Choosing the end-of-chapter option closes the dialog.
        dialog.findViewById(R.id.now_chapter_layout).performClick();
        assertFalse(dialog.isShowing());
        walk(30);
        // The timer does not cut reading short within the chapter: after 30 seconds the state is
        // still 4.
        assertEquals(4, player.getState());

        walk(200);
        // By the end of chapter 1 the player has stopped in state 1, still on chapter "1".
        assertEquals(1, player.getState());
        assertEquals("1", player.getCurrentChapter().getChapterInfo().getChapterIndex());
        // the finished chapter's progress points at the next one
        assertEquals(2, shelfBook(book).getProgress().getLastReadChapterIndex());
    }
}
