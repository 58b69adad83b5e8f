package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    }

    @Test
    public void fontFromTheServerIsFetchedAndApplied() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/read/fonts")) {
                    return new MockResponse().setBody("{\"fonts\":[{\"id\":3,\"name\":\"楷体\",\"url\":\""
                            + server.url("/fonts/kai.ttf") + "\"}]}");
                }
                if (request.getPath().equals("/fonts/kai.ttf")) {
                    return new MockResponse().setBody("kai-font-data");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        open(twoChapters());

        tapPage(0.5f);
        click(R.id.btn_settings);
        click(R.id.btn_change_font);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof FontPanel);
        final ListView fonts = (ListView) panel.findViewById(R.id.font_list);
        waitFor(() -> fonts.getAdapter().getCount() == 2);
        assertEquals("系统字体", fonts.getAdapter().getItem(0));
        assertEquals("楷体", fonts.getAdapter().getItem(1));

        fonts.performItemClick(null, 1, 1);
        waitFor(() -> !panel.isShowing());
        assertEquals(3, ConfigUtils.getTypeface());
        assertEquals("kai-font-data", FileUtils.readDataFromFile(ConfigUtils.getFontName()));
        // the page shown is laid out again in the new font
        assertEquals(3, ((TextPage) model().getRenderer()).typeface);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
