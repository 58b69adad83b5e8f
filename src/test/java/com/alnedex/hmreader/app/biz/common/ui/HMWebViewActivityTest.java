/*
 * Robolectric tests for the web page screen. A plain host activity fires the generated intent
 * builder, the recorded intent is used to build the real screen, and the main looper is drained so
 * posted work runs before any assertion. One test checks the title bar, the loaded address and
 * that back with no history finishes the screen. The other calls the page's WebViewClient error
 * callback by hand, then checks that the error view appears and that a tap on it hides the view
 * and asks the WebView to reload.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HMWebViewActivityTest {

    private static final String URL = "http://127.0.0.1:9/guide/voice";

    /**
     * The host only serves as a context for startActivity; Robolectric records the intent rather
     * than launching it, so getNextStartedActivity returns it with the title and url extras the
     * builder set.
     */
    private HMWebViewActivity_ startPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HMWebViewActivity_.intent(host).title("复刻攻略").url(URL).start();
        Intent intent = shadowOf(host).getNextStartedActivity();
        HMWebViewActivity_ page = Robolectric.buildActivity(HMWebViewActivity_.class, intent).setup().get();
        // Runs work the page posted during setup, so views and the loaded URL are settled before
        // the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * The WebView sits inside the pull-to-refresh wrapper with id swipeRefreshLayout; changing
     * that view's id or type breaks both tests.
     */
    private static WebView webView(Activity page) {
        return ((PullToRefreshProgressWebView) page.findViewById(R.id.swipeRefreshLayout)).getRefreshableView();
    }

    @Test
    public void showsTitleAndLoadsUrl() {
        HMWebViewActivity_ page = startPage();

        assertEquals(View.VISIBLE, page.findViewById(R.id.actionbar).getVisibility());
        assertEquals("复刻攻略", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(URL, shadowOf(webView(page)).getLastLoadedUrl());

        // Back with no page history closes the screen.
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedLoadShowsErrorThatReloadsWhenTapped() {
        HMWebViewActivity_ page = startPage();
        WebView webView = webView(page);
        ShadowWebView shadow = shadowOf(webView);
        View error = page.findViewById(R.id.error);
        assertEquals(View.GONE, error.getVisibility());

        // No network is involved: the error is injected through the installed client, and the URL
        // is a loopback address.
        shadow.getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", URL);
        assertEquals(View.VISIBLE, error.getVisibility());

        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        // Exactly one reload per tap on the error view.
        assertEquals(1, shadow.getReloadInvocations());
    }
}
