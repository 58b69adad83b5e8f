/*
 * Runs the purchase of a priced chapter of a server book against this class's own MockWebServer,
 * whose dispatcher records every requested path in paths. openPaidChapter opens the book at
 * chapter 2, which first comes priced and unordered, so the reader starts SignInActivity. After a
 * sign-in, the reader starts BuyActivity, which shows the price and balance served here, and its
 * buy button is pressed. The tests then check the toast, the recorded paths and the renderer to
 * see whether the payment went through. TestPayments.answerPaid(true) is the switch that makes it
 * succeed, after which chapter 2 is fetched again with its text.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;
import com.alnedex.hmreader.app.biz.user.login.SignInActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.BuyActivity;
import com.iflytek.drip.TestPayments;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paid chapter of a server book: sign-in, the buy page, a payment that is not made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterPurchaseTest extends ReaderTestBase {

    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds to this list on the server's threads while the test thread reads it,
     * hence a copy-on-write list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Kept so that each test can hand BuyActivity's result back to the reader.
     */
    private ShadowActivity.IntentForResult buyStarted;

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Opens the book at its paid chapter and signs in as buying asks; the buy page it opens. */
    private ActivityController<BuyActivity> openPaidChapter() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                paths.add(path);
                if (path.equals("/book/catalog")) {
                    return new MockResponse().setBody("{\"catalog\":[{\"chapterId\":101,\"chapterIndex\":\"1\",\"name\":\"第一章 开始\"},"
                            + "{\"chapterId\":102,\"chapterIndex\":\"2\",\"name\":\"第二章 付费\"}]}");
                }
                // The answer for chapter 102 depends on whether "/order/chapter" was already
                // requested, so the same URL gives the priced chapter before ordering and its text
                // after.
                if (path.equals("/book/chapter") && "102".equals(request.getRequestUrl().queryParameter("chapterId"))) {
                    // once ordered, the chapter comes with its text and no price
                    return new MockResponse().setBody(paths.contains("/order/chapter")
                            ? "{\"chapter\":{\"chapterId\":102,\"name\":\"第二章 付费\",\"isOrder\":\"1\"},\"content\":\"付费的内容。\"}"
                            : "{\"chapter\":{\"chapterId\":102,\"name\":\"第二章 付费\",\"price\":\"5\","
                            + "\"chargeMode\":\"2\",\"isOrder\":\"0\"}}");
                }
                if (path.equals("/user/balance")) {
                    // A balance of 1.5 is below the price of 5; the buy page shows it as "1.50".
                    return new MockResponse().setBody("{\"balance\":1.5,\"vouBalance\":0}");
                }
                if (path.equals("/pay/charge")) {
                    return new MockResponse().setBody("{\"paySign\":\"sign-102\"}");
                }
                if (path.equals("/order/chapter")) {
                    return new MockResponse().setBody("{}");
                }
                // Chapter 101's fetch also ends here, because the book is opened at chapter 2.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Points the app's server preference at this server before the book is opened, so every
        // request the app makes comes here.
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        Book book = new Book();
        book.setBookId("p1");
        book.name = "付费书";
        book.chargeMode = "2";
        // Opens the book at chapter 2, the priced one, with charge mode "2".
        BookReadListenActivity.readBook(HMApp.getApp(), put(book), 2, "shelf", null);
        controller = Robolectric.buildActivity(BookReadListenActivity.class,
                shadowOf(HMApp.getApp()).getNextStartedActivity()).setup();
        activity = controller.get();
        idle();

        // buying needs a user: sign in first
        ShadowActivity.IntentForResult started = waitForStarted(SignInActivity.class);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText("13812345678");
        signIn.findViewById(R.id.sign_in_submit).performClick();
        // Returns the sign-in screen's result to the reader, which goes on to start the buy page.
        FirstRun.returnResult(activity, started, signIn);

        buyStarted = waitForStarted(BuyActivity.class);
        ActivityController<BuyActivity> buy = Robolectric.buildActivity(BuyActivity.class, buyStarted.intent).setup();
        // Price and balance are both shown with two decimals: 5 becomes "5.00" and 1.5 becomes
        // "1.50".
        assertEquals("价格：5.00 元", ((TextView) buy.get().findViewById(R.id.buy_price)).getText().toString());
        assertEquals("余额：1.50 元", ((TextView) buy.get().findViewById(R.id.buy_balance)).getText().toString());
        buy.get().findViewById(R.id.btn_buy).performClick();
        idle();
        return buy;
    }

    @Test
    public void paidChapterShowsTheBuyPageAndStaysUnpaid() throws Exception {
        ActivityController<BuyActivity> buy = openPaidChapter();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(buy.get().isFinishing());

        buy.get().onBackPressed();
        FirstRun.returnResult(activity, buyStarted, buy.get());
        // A charge was requested, but no order was ever sent, so chapter 102 keeps its priced
        // answer.
        assertTrue(paths.contains("/pay/charge"));
        assertFalse(paths.contains("/order/chapter"));
        // the chapter's text is not shown
        assertFalse(model().getRenderer() instanceof TextPage);
    }

    @Test
    public void paidChapterShowsItsTextOnceBought() throws Exception {
        // Switched back in finally, so later tests get the default payment answer even when an
        // assertion here fails.
        TestPayments.answerPaid(true);
        try {
            ActivityController<BuyActivity> buy = openPaidChapter();
            // With the paid answer, the buy page finishes by itself.
            assertTrue(buy.get().isFinishing());
            FirstRun.returnResult(activity, buyStarted, buy.get());
        } finally {
            TestPayments.answerPaid(false);
        }
        // Polls up to 100 times, 50 ms apart, while idling the looper, until chapter 2 is
        // refetched and laid out as text.
        for (int i = 0; i < 100 && !(model().getRenderer() instanceof TextPage); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("第二章 付费", pageTitle());
        assertEquals("付费的内容。", pageText().trim());
    }

    /** The next screen of the class started for a result; the chapter comes in the background. */
    private ShadowActivity.IntentForResult waitForStarted(Class<?> screen) throws InterruptedException {
        // Each round takes one started activity. One of another class is dropped, and the next is
        // taken at once without sleeping; only when nothing was started does the loop sleep and
        // idle. Dropped activities still count toward the 100 rounds.
        for (int i = 0; i < 100; i++) {
            ShadowActivity.IntentForResult started = FirstRun.takeStarted(activity);
            if (started != null && screen.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
            if (started == null) {
                Thread.sleep(50);
                idle();
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }
}
