/*
 * Opens a text book, raises the reading menu by tapping the middle of the page, and works its
 * controls with the base class's click before checking the page and the stored settings. One test
 * makes the font two steps larger, expects the page to keep its start while holding less text,
 * then picks the third theme. The other checks that the next-chapter button in the last chapter
 * keeps the reader on that chapter.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadMenuTest extends ReaderTestBase {

    @Test
    public void fontSizeAndThemeChangeThePage() throws Exception {
        open(twoChapters());
        nextPage();
        String before = pageText();

        tapPage(0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.read_menu).getVisibility());
        click(R.id.btn_settings);
        TextView size = (TextView) activity.findViewById(R.id.font_size);
        // The label holds the size as a bare integer, and two presses must add exactly 2 to it.
        int sp = Integer.parseInt(size.getText().toString());
        click(R.id.btn_font_increase);
        click(R.id.btn_font_increase);
        assertEquals(String.valueOf(sp + 2), size.getText().toString());
        // Larger letters: the page keeps its start and holds less of the text.
        String after = pageText();
        // Only the first ten characters are compared, so the shorter page must still hold at least
        // ten; otherwise substring throws.
        assertTrue(after, after.length() < before.length() && before.startsWith(after.substring(0, 10)));

        GridView themes = (GridView) activity.findViewById(R.id.theme_gridView);
        // Position 2 is the third theme cell; its stored style must be "green", and the book
        // view's background must match the stored theme.
        themes.performItemClick(themes.getChildAt(2), 2, 2);
        idle();
        assertEquals("green", ConfigUtils.getReadTheme().getStyle());
        assertEquals(ConfigUtils.getReadTheme().getBackgroundColor(), bookView().getBookViewTheme().getBackgroundColor());
    }

    @Test
    public void nextChapterInTheLastChapterStaysOnIt() throws Exception {
        // new String(new char[30]) gives thirty NUL characters, each replaced by the line, so the
        // last chapter is thirty lines of the same text.
        String autumn = new String(new char[30]).replace("\0", "秋天到了，山上的叶子都红了，河水也慢慢地流着。\n");
        open(put(txtBook("江河", "第一章 起程\n他出门了。\n第二章 归来\n" + autumn)));
        nextPage();
        nextChapter(5);
        assertEquals("第二章 归来", pageTitle());

        tapPage(0.5f);
        click(R.id.btn_next_chapter);
        // The button keeps the title and shows the chapter from its first line.
        assertEquals("第二章 归来", pageTitle());
        assertTrue(pageText(), pageText().startsWith("秋天到了"));
    }
}
