/*
 * Follows the user agreement row from About to its page. The server address preference is stored
 * first, a bare activity starts About, and each later activity is built from the intent the
 * previous one recorded in its Robolectric shadow. The intent must name the agreement activity and
 * carry the agreement address under "url". That page must then show its own title, hide the web
 * title bar, load the same address into its web view, and finish on dismiss.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.ui.AboutActivity;
import com.alnedex.hmreader.app.biz.common.ui.AboutActivity_;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RightDeclareActivityTest {

    @Test
    public void userAgreementRowOfAboutOpensAgreementPage() {
        // Stored before About is built, because both expected addresses below are this server
        // address with the agreement path appended.
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, "http://127.0.0.1:9/");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AboutActivity.start(host);
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        about.findViewById(R.id.tv_user_agreement).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(RightDeclareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/agreement/user", intent.getStringExtra("url"));

        RightDeclareActivity page = Robolectric.buildActivity(RightDeclareActivity.class, intent).setup().get();
        // Idling the main looper runs posted work, so the title and the web load are in place
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.agreements_title)).getText().toString());
        // The page has its own title, so the web page's title bar stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.actionbar).getVisibility());
        PullToRefreshProgressWebView web = (PullToRefreshProgressWebView) page.findViewById(R.id.swipeRefreshLayout);
        // The web view sits inside the pull-to-refresh wrapper, so the last loaded address is read
        // from the shadow of its inner view.
        assertEquals("http://127.0.0.1:9/agreement/user", shadowOf(web.getRefreshableView()).getLastLoadedUrl());

        page.findViewById(R.id.btn_dismiss).performClick();
        assertTrue(page.isFinishing());
    }
}
