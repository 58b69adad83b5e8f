/*
 * Works the reading menu's night, flip and catalog controls and the leaving dialog. Each test
 * opens a book, taps the middle of the page for the menu and clicks its buttons, then compares the
 * settings stored in ConfigUtils with what the book view and its layouts show. Night mode is
 * toggled twice, and the day colour must come back. Flip mode goes to scroll and back to cover
 * while the header is watched. The catalog is opened and closed before cover mode is chosen, and
 * then its width is read. The last test leaves a book that is not on the shelf and accepts the
 * dialog.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;
import com.iflytek.lab.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Night mode and flip mode from the reading menu, and the shelf question on leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadSettingsTest extends ReaderTestBase {

    @Test
    public void nightModeTurnsThePageDarkAndBack() throws Exception {
        open(twoChapters());
        nextPage();
        // The day colour is read before any change, so the second toggle can be checked against
        // it.
        int day = bookView().getBookViewTheme().getBackgroundColor();

        tapPage(0.5f);
        click(R.id.btn_day_night_mode);
        assertTrue(ConfigUtils.isNightMode(activity));
        int night = bookView().getBookViewTheme().getBackgroundColor();
        assertNotEquals(day, night);
        assertEquals(ConfigUtils.getReadTheme().getBackgroundColor(), night);

        click(R.id.btn_day_night_mode);
        assertFalse(ConfigUtils.isNightMode(activity));
        assertEquals(day, bookView().getBookViewTheme().getBackgroundColor());
    }

    @Test
    public void scrollModeShowsTheTimeAndBatteryHeader() throws Exception {
        open(twoChapters());
        nextPage();
        View header = activity.findViewById(R.id.book_header_layout);
        assertEquals(View.GONE, header.getVisibility());

        tapPage(0.5f);
        click(R.id.btn_settings);
        click(R.id.btn_flip_scroll);
        // The scroll button stores flip mode 4 and the cover button gives 2; both values are
        // compared as they stand.
        assertEquals(4, ConfigUtils.getFlipMode());
        assertEquals(4, bookView().getPageFlipModeId());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_footer_layout).getVisibility());
        String time = ((TextView) activity.findViewById(R.id.current_time)).getText().toString();
        // The clock must read as two digits, a colon and two digits, whatever the current time is.
        assertTrue(time, time.matches("\\d{2}:\\d{2}"));

        click(R.id.btn_flip_cover);
        assertEquals(2, bookView().getPageFlipModeId());
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void theCatalogKeepsItsPortraitWidthInCoverMode() throws Exception {
        open(twoChapters());
        tapPage(0.5f);
        click(R.id.btn_text_catalog);
        // Back closes the catalog and idle lets that settle before the menu is raised again; the
        // catalog view is still found by id afterwards, so its width can be read after the mode
        // change.
        activity.onBackPressed();
        idle();
        tapPage(0.5f);
        click(R.id.btn_settings);
        click(R.id.btn_flip_cover);
        assertEquals(2, bookView().getPageFlipModeId());
        // The expected width is 310 dp converted to pixels for the activity's density.
        assertEquals(CommonUtils.dp2px(activity, 310.0F), activity.findViewById(R.id.fragment_catalog).getLayoutParams().width);
    }

    @Test
    public void leavingABookNotOnTheShelfOffersToAddIt() throws Exception {
        // The book is built but not put, so it is not on the shelf when it is opened.
        LocalBook book = txtBook("路过", "第一章 开端\n" + "只是翻一翻。\n");
        open(book);

        activity.onBackPressed();
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The dialog's right-hand button accepts; the activity must then be finishing and the
        // shelf must hold the book under its name.
        tip.findViewById(R.id.lib_alert_right).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("路过", shelfBook(book).getName());
    }
}
