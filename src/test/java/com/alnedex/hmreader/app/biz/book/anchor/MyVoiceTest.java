/*
 * Drives the voice screens against a MockWebServer whose answers come from the answers map by
 * path. Every request path and query is logged in asked, so tests can check that the user id was
 * sent. setUp builds the main screen, gets past its first-run step and opens its last tab. A
 * signed-out user is sent to SignInActivity for result, and FirstRun.returnResult hands the
 * signed-in result back to the main screen, which then starts the voice list. Waits step
 * FirstRun.step until adapters fill or views appear, and RecyclerViews are laid out by hand before
 * their cells are read.
 */
package com.alnedex.hmreader.app.biz.book.anchor;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorDetailActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceManageActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.myvoice.TssqMyVoiceListActivity;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.user.login.SignInActivity;
import com.alnedex.hmreader.common.util.UpdateCache;
import com.facebook.soloader.SoLoader;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's voices: the mine tab's grid (after sign-in), the list the web pages open, and the
 * record of friends who received a voice, all as the server gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVoiceTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Written by tests and read by the dispatcher on the server's own thread; a path with no entry
     * gets 404.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Each entry is path, "?" and query; a request with no query logs "?null", as string
     * concatenation prints a null query that way.
     */
    private final List<String> asked = new ArrayList<>();
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getRequestUrl().encodedPath() + "?" + request.getRequestUrl().encodedQuery());
                String body = answers.get(request.getRequestUrl().encodedPath());
                // So only paths put in answers produce data; all others, including the start's own
                // requests, fail with 404.
                return body != null ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Stored before the main screen is built, so all of its requests go here.
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FirstRun.accept(main);
        LinearLayout tabs = main.findViewById(R.id.tabLayout);
        // The tab bar's last child, at index getChildCount() - 1, is clicked to open that tab.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Runs tasks posted by the tab click that are already due.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // A static field, cleared so the next test starts without it.
        UpdateCache.updateMsg = null;
        server.shutdown();
    }

    @Test
    public void myVoiceAsksForSignInThenListsTheServersVoices() throws Exception {
        // Both names begin with the same text, which nameAt searches for.
        answers.put("/voice/list", "[{\"batchId\":\"b1\",\"voiceName\":\"我的声音一\",\"vcn\":\"v1\",\"authId\":\"a1\"},"
                + "{\"batchId\":\"b2\",\"voiceName\":\"我的声音二\",\"vcn\":\"v2\",\"authId\":\"a2\"}]");

        // The user is not signed in yet, so this starts SignInActivity for a result.
        main.findViewById(R.id.my_anchor_layout).performClick();
        ShadowActivity.IntentForResult started = FirstRun.takeStarted(main);
        assertEquals(SignInActivity.class.getName(), started.intent.getComponent().getClassName());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText("13812345678");
        signIn.findViewById(R.id.sign_in_submit).performClick();
        // Hands the sign-in result back to the main screen, which then starts the voice list
        // checked next.
        FirstRun.returnResult(main, started, signIn);

        Intent voices = shadowOf(main).getNextStartedActivity();
        assertEquals(TssqMyVoiceListActivity.class.getName(), voices.getComponent().getClassName());
        ActivityController<TssqMyVoiceListActivity> controller = Robolectric.buildActivity(TssqMyVoiceListActivity.class, voices).setup();
        TssqMyVoiceListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits for two items, then lays the list out so its cells exist.
        waitFor(list, 2);

        assertEquals("我的声音一", nameAt(list, 0));
        assertEquals("我的声音二", nameAt(list, 1));
        // The list request carried a userId query parameter.
        assertTrue(asked.toString(), asked.toString().contains("/voice/list?userId="));
        controller.pause().stop().destroy();
    }

    @Test
    public void noVoicesShowTheEmptyPlaceholder() throws Exception {
        // An empty array: the adapter holds no items and the empty text must show.
        answers.put("/voice/list", "[]");
        signInDirectly();
        ActivityController<TssqMyVoiceListActivity> controller = Robolectric.buildActivity(TssqMyVoiceListActivity.class).setup();
        TssqMyVoiceListActivity activity = controller.get();
        ArrayList<View> found = new ArrayList<>();
        // Up to 100 steps, searching the window again each time until the empty text's first match
        // is shown.
        for (int i = 0; i < 100 && (found.isEmpty() || !found.get(0).isShown()); i++) {
            FirstRun.step();
            found.clear();
            activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.tssq_user_voice_is_empty), View.FIND_VIEWS_WITH_TEXT);
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(!found.isEmpty() && found.get(0).isShown());
        assertTrue(asked.toString(), asked.toString().contains("/voice/list?userId="));
        controller.pause().stop().destroy();
    }

    @Test
    public void voiceListOfTheWebBridgeShowsVoicesAndTrainingAsksForSignIn() throws Exception {
        // One voice, yet two items: position 0 holds the create entry and position 1 the voice.
        answers.put("/voice/list", "[{\"batchId\":\"b1\",\"voiceName\":\"我的声音一\",\"vcn\":\"v1\",\"src\":1}]");
        ActivityController<MyVoiceListActivity> controller = Robolectric.buildActivity(MyVoiceListActivity.class).setup();
        MyVoiceListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(list, 2);

        assertEquals("我的声音一", nameAt(list, 1));
        View create = list.getLayoutManager().findViewByPosition(0);
        assertEquals(activity.getString(R.string.my_voice_create_hint), ((TextView) create).getText().toString());
        // No sign-in has been done in this test, so the create entry starts SignInActivity for
        // result.
        create.performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void givingRecordOfAVoiceListsTheFriendsWhoReceivedIt() throws Exception {
        // The total and the two voices agree, so the header count below shows 2 either way.
        answers.put("/voice/received", "{\"total\":2,\"voices\":[{\"nickName\":\"书友甲\"},{\"nickName\":\"书友乙\"}]}");
        HMUserVoice voice = new HMUserVoice();
        voice.batchId = "b1";
        voice.voiceName = "我的声音一";
        voice.src = HMUserVoice.SRC_MINE;
        // Opened from the main screen; the detail page is then built from the intent it started.
        AnchorDetailActivity.showAnchorDetail(main, voice, null);
        AnchorDetailActivity detail = Robolectric.buildActivity(AnchorDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btn_more).performClick();
        // The more button shows a popup window; its giving-record button starts
        // MyVoiceManageActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_giving_record).performClick();
        Intent record = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyVoiceManageActivity.class.getName(), record.getComponent().getClassName());

        MyVoiceManageActivity manage = Robolectric.buildActivity(MyVoiceManageActivity.class, record).setup().get();
        ListView friends = manage.findViewById(R.id.receive_list);
        // Waits until the list has an adapter.
        for (int i = 0; i < 150 && friends.getAdapter() == null; i++) {
            FirstRun.step();
        }
        // A ListView with a header wraps its adapter in HeaderViewListAdapter; the wrapped one
        // counts only friends, without the header row.
        ListAdapter shown = ((HeaderViewListAdapter) friends.getAdapter()).getWrappedAdapter();
        assertEquals(2, shown.getCount());
        assertEquals("书友乙", ((HMReceiveVoice) shown.getItem(1)).nickName);
        assertEquals("已领取的书友 （2）", ((TextView) manage.findViewById(R.id.friend_count)).getText().toString());
    }

    @Test
    public void givingRecordRebuiltAfterARotationStillAsksForTheSignedInUser() throws Exception {
        answers.put("/voice/received", "{\"total\":1,\"voices\":[{\"nickName\":\"书友甲\"}]}");
        signInDirectly();
        String userId = UserManager.getUserModule().getUserId();
        // Built without an intent after a direct sign-in, so the screen has to take the user id
        // from the signed-in user.
        ActivityController<MyVoiceManageActivity> controller = Robolectric.buildActivity(MyVoiceManageActivity.class).setup();
        waitForFriends(controller.get());
        // Drops the first load's requests so only those after the rebuild are counted.
        asked.clear();

        controller.recreate();
        waitForFriends(controller.get());
        // Exactly one request after the rebuild, and it names the same user.
        assertEquals(1, asked.size());
        assertTrue(asked.toString(), asked.get(0).contains("userId=" + userId));
        controller.pause().stop().destroy();
    }

    /**
     * Same bounded wait as in the giving-record test, stopping once the friends list has an
     * adapter.
     */
    private static void waitForFriends(MyVoiceManageActivity manage) {
        ListView friends = manage.findViewById(R.id.receive_list);
        for (int i = 0; i < 150 && friends.getAdapter() == null; i++) {
            FirstRun.step();
        }
    }

    /**
     * Signs in the same way as the first test, then takes the voice list's intent off the main
     * screen.
     */
    private void signInDirectly() {
        main.findViewById(R.id.my_anchor_layout).performClick();
        ShadowActivity.IntentForResult started = FirstRun.takeStarted(main);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText("13812345678");
        signIn.findViewById(R.id.sign_in_submit).performClick();
        FirstRun.returnResult(main, started, signIn);
        shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads the first text in the cell that contains the names' shared leading text; the cell
     * exists only after waitFor's layout.
     */
    private static String nameAt(RecyclerView list, int position) {
        View cell = list.getLayoutManager().findViewByPosition(position);
        ArrayList<View> texts = new ArrayList<>();
        cell.findViewsWithText(texts, "我的声音", View.FIND_VIEWS_WITH_TEXT);
        return ((TextView) texts.get(0)).getText().toString();
    }

    /**
     * Up to 250 steps until the adapter holds count items; a RecyclerView attaches item views only
     * when laid out, so it is measured and laid out at 1080 x 1920 afterwards.
     */
    private static void waitFor(RecyclerView list, int count) {
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getItemCount() < count); i++) {
            FirstRun.step();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Runs only the main-looper tasks that are due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
