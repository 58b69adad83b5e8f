/*
 * Checks that a font listed by the app's server can be picked in the reading menu's font panel, is
 * downloaded to a file, and changes the layout of the shown page. A MockWebServer lists one font
 * whose URL points back at itself and serves a TTF taken from the test classpath. The test records
 * the page's line ends in the system font, picks the server font, and expects the new line ends to
 * differ.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A font offered by the app's server is chosen in the reading menu, fetched and laid out with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontTest extends ReaderTestBase {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // the paints outlive the test: later tests read in the system font again
        ConfigUtils.setFont(0, null);
    }

    @Test
    public void fontFromTheServerIsFetchedAndApplied() throws Exception {
        // a real font file: a monospaced one, from the graphics runtime the tests draw with
        final Buffer font = new Buffer().readFrom(getClass().getClassLoader().getResourceAsStream("fonts/CutiveMono.ttf"));
        // The size is taken now so it can be compared with the length of the saved font file.
        final long fontSize = font.size();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/read/fonts")) {
                    // The font's URL is built on this same server, so the download also reaches
                    // this dispatcher. Its id 3 is the value later expected as the typeface.
                    return new MockResponse().setBody("{\"fonts\":[{\"id\":3,\"name\":\"楷体\",\"url\":\""
                            + server.url("/fonts/kai.ttf") + "\"}]}");
                }
                if (request.getPath().equals("/fonts/kai.ttf")) {
                    return new MockResponse().setBody(font);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        // Forty repetitions of a short phrase make a paragraph that wraps over many lines, so a
        // font with different glyph widths moves the line breaks.
        open(put(txtBook("字体", "第一章 字体\n" + new String(new char[40]).replace("\0", "little mill, "))));
        List<Integer> lineEnds = lineEnds();

        tapPage(0.5f);
        click(R.id.btn_settings);
        click(R.id.btn_change_font);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof FontPanel);
        final ListView fonts = (ListView) panel.findViewById(R.id.font_list);
        // The panel lists the system font first, followed by the server's font once the list has
        // arrived.
        waitFor(() -> fonts.getAdapter().getCount() == 2);
        assertEquals("系统字体", fonts.getAdapter().getItem(0));
        assertEquals("楷体", fonts.getAdapter().getItem(1));

        // Row 1 chooses the server's font; the panel closes when the choice has been applied.
        fonts.performItemClick(null, 1, 1);
        waitFor(() -> !panel.isShowing());
        assertEquals(3, ConfigUtils.getTypeface());
        // getFontName gives the saved file's path; its length equal to the served size shows the
        // whole font was written.
        assertEquals(fontSize, new File(ConfigUtils.getFontName()).length());
        // the page shown is laid out again in the new font, its lines broken where that font ends them
        assertEquals(3, ((TextPage) model().getRenderer()).typeface);
        assertNotEquals(lineEnds, lineEnds());
    }

    private List<Integer> lineEnds() {
        // The end offset of each body line of the current text page, in order.
        List<Integer> ends = new ArrayList<>();
        for (TextLine line : ((TextPage) model().getRenderer()).bodyLines) {
            ends.add(line.end);
        }
        return ends;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms and advances the main looper by 100 ms, for up to 100 rounds.
        // The final assert makes a timeout fail here.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
