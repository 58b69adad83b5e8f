/*
 * Runs the VIP purchase that starts from UserManager.openVIP, with a MockWebServer answering by
 * path and DripPay switched between answering cancelled and paid. Each test signs in first, builds
 * the VIP activity from the intent main starts, and calls the page's JavaScript bridge to place a
 * three-month WeChat order. Results come back asynchronously, so waitFor polls and idles the main
 * looper; closing the page returns its result to main, where the callback records it in results.
 * tearDown puts the payment switch back to unpaid, so each test starts from a cancelled payment.
 */
package com.alnedex.hmreader.app.biz.user.vip.ui;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.converter.bridge.VipPayController;
import com.alnedex.hmreader.app.biz.user.login.SignInActivity;
import com.alnedex.hmreader.app.biz.user.vip.callback.VipOpenCallback;
import com.facebook.soloader.SoLoader;
import com.iflytek.drip.TestPayments;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening VIP from the program: sign-in first, then an order on the VIP page paid through DripPay. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {

    /**
     * The answer to /vip/order/create: order o1 on channel wxpay_wap, with cycle 3 in unit 1,
     * which the paid test expects to read as three months.
     */
    private static final String ORDER = "{\"order\":{\"orderId\":\"o1\",\"channel\":{\"channel\":\"wxpay_wap\"},"
            + "\"vip\":{\"unit\":1,\"cycle\":3}},\"payInfo\":{\"paySign\":\"sign\"}}";

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Collects each value passed to the open-VIP callback, in order; the tests read only the
     * first.
     */
    private final List<Integer> results = new ArrayList<>();
    private MainActivity_ main;
    private ShadowActivity.IntentForResult vipStarted;
    private ActivityController<MineVipActivity> vip;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = answers.get(request.getRequestUrl().encodedPath());
                return body != null ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        // Both tests place the same order, so its answer is set before either flow runs.
        answers.put("/vip/order/create", ORDER);
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FirstRun.accept(main);
    }

    @After
    public void tearDown() throws Exception {
        // answerPaid is static, so without this reset a paid test would leave later tests paid.
        TestPayments.answerPaid(false);
        server.shutdown();
    }

    @Test
    public void unpaidOrderStaysUnpaid() {
        openVipPage();
        order();

        waitFor(() -> main.getString(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vip.get()).getResultCode());
        closeVipPage();
        // The callback runs only after the page closes and its result reaches main; the unpaid
        // flow gives 2, the paid flow 3.
        assertEquals(2, (int) results.get(0));
        assertTrue(!UserManager.getInstance().isVIP());
    }

    @Test
    public void paidOrderIsConfirmedByTheServer() {
        TestPayments.answerPaid(true);
        // First answer to the status query; the test expects it to bring up an alert dialog rather
        // than success.
        answers.put("/vip/order/status", "{\"status\":0,\"code\":\"8105\"}");
        openVipPage();
        order();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.iflytek.lab.dialog.AlertDialog);

        // the payment is not found yet: the user asks again, and then the server confirms it
        answers.put("/vip/order/status", "{\"status\":1,\"vipInfo\":\"" + server.url("/vip/info") + "\"}");
        // The right button asks the status again, which now gets status 1 and a vipInfo URL on
        // this server.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_right).performClick();
        waitFor(() -> shadowOf(vip.get()).getResultCode() == Activity.RESULT_OK);

        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.unit_tips_tv);
        assertEquals("您已成功开通3个月会员", tips.getText().toString());
        closeVipPage();
        assertEquals(3, (int) results.get(0));
    }

    /** The program's VIP entry (as the reader's VIP bar uses it): sign-in first, then the VIP page. */
    private void openVipPage() {
        // No user is signed in yet, so openVIP starts the sign-in screen first; "5" and the log
        // bundle are passed as given.
        UserManager.getInstance().openVIP(main, new VipOpenCallback() {
            @Override
            public void onResult(int result) {
                results.add(result);
            }
        }, "5", main.getLogBundle());
        ShadowActivity.IntentForResult signInStarted = FirstRun.takeStarted(main);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, signInStarted.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText("13812345678");
        signIn.findViewById(R.id.sign_in_submit).performClick();
        FirstRun.returnResult(main, signInStarted, signIn);

        // The VIP page is started only once the sign-in result reaches main, so this second take
        // must follow returnResult.
        vipStarted = FirstRun.takeStarted(main);
        assertEquals(MineVipActivity.class.getName(), vipStarted.intent.getComponent().getClassName());
        vip = Robolectric.buildActivity(MineVipActivity.class, vipStarted.intent).setup();
    }

    /** The page asks for a three-month VIP paid by WeChat. */
    private void order() {
        BrowserFragment page = (BrowserFragment) vip.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Calling the bridge registered under JS_BRIDGE_NAME on the page's WebView does what the
        // page's script would do, with no script run.
        Object bridge = shadowOf(page.getWebView()).getJavascriptInterface(BrowserFragment.JS_BRIDGE_NAME);
        assertNotNull(bridge);
        ((VipPayController) bridge).openVip("{\"vipId\":\"vip3\",\"channel\":\"wxpay_wap\"}");
    }

    private void closeVipPage() {
        // finish marks the page as finishing; returnResult then passes its result code to main,
        // which is what runs the callback.
        vip.get().finish();
        FirstRun.returnResult(main, vipStarted, vip.get());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        // Up to 100 rounds of 20 ms, about 2 s: each round sleeps for off-thread work, then idles
        // the main looper for posted work.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop goes on with its remaining rounds.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }
}
