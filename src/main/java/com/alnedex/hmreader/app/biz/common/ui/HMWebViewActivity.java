/*
 * Hosts a BrowserFragment for a url and keeps the page's title, statistics name and id from the
 * launching intent. The static start helpers put these as extras for HMWebViewActivity_. setView
 * reuses a fragment already in the container or adds a new one, makes this activity its touch
 * listener, and registers for events; onDestroy unregisters. onTouch switches pull-to-refresh off
 * while a touch falls in the fragment's horizontal scroll area and back on outside it. A share
 * result of 1 hands off to OppActivityLauncher.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.JumpHost;
import com.alnedex.hmreader.app.biz.book.stats.PageLogger;
import com.alnedex.hmreader.app.biz.oppact.launcher.OppActivityLauncher;
import com.alnedex.hmreader.app.biz.share.ShareResultEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HMWebViewActivity extends HMBaseActivity implements View.OnTouchListener {

    private BrowserFragment browserFragment;
    String title;
    String url;
    String statistics;
    String id;

    public static void start(Context context, String url, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // The id is the text after the first "=". For a url ending in "?cat=12" the id is "12",
        // giving "PAGE_CATEGORY_12". A url with no "=" gives indexOf -1, so the whole url becomes
        // the id. The bundle is added afterwards and can replace both extras.
        String id = url.substring(url.indexOf("=") + 1);
        intent.putExtra("statistics", "PAGE_CATEGORY_" + id);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(context, HMWebViewActivity_.class);
        context.startActivity(intent);
    }

    public static void start(Context context, String title, String url) {
        start(context, title, url, "");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. No statistics or id
     * extras are set, so getStatisticsPageName returns whatever the statistics field holds without
     * that extra.
     */
    public static void startFromNotification(Context context, String title, String url) {
        Intent intent = new Intent(context, HMWebViewActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void start(Context context, String title, String url, String id) {
        start(context, title, url, "", id);
    }

    public static void start(Context context, String title, String url, String statistics, String id) {
        start(context, title, url, statistics, id, null);
    }

    /**
     * Here the bundle is added before statistics and id, so these explicit values win over bundle
     * keys with the same names, unlike start(context, url, bundle).
     */
    public static void start(Context context, String title, String url, String statistics, String id, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("statistics", statistics);
        intent.putExtra("id", id);
        intent.setClass(context, HMWebViewActivity_.class);
        context.startActivity(intent);
    }

    /**
     * Same extras as the start above, but launched through jumpHost with request code 1024 so
     * callback gets the result.
     */
    public static void startActivityForTask(Context context, JumpHost jumpHost, ActivityResultCallback callback, String title, String url, String statistics, String id, Bundle bundle) {
        Intent intent = new Intent(context, HMWebViewActivity_.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("statistics", statistics);
        intent.putExtra("id", id);
        intent.setClass(context, HMWebViewActivity_.class);
        jumpHost.jumpForTask(1024, intent, callback);
    }

    public void setView() {
        setTitle(title);
        // Looking the fragment up first means a fragment already in R.id.fragment is reused, not
        // added a second time.
        browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (browserFragment == null) {
            browserFragment = com.alnedex.hmreader.app.biz.common.ui.BrowserFragment.newInstance(title, url, id, statistics, getLogBundle());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, browserFragment).commit();
        }
        browserFragment.setOnTouchListener(this);

        EventBusManager.register(this, 6);
    }

    @Override
    public String getStatisticsPageName() {
        return statistics;
    }

    @Override
    public String getStatisticsPageTitle() {
        // Returns null until the fragment exists.
        return browserFragment != null ? browserFragment.getStatisticsPageTitle() : null;
    }

    public Bundle getBundleInfo() {
        return getLogBundle();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Pull-to-refresh is switched off on every touch. The touch height, converted to dp after
        // adding the view's scroll offset, decides whether it lies in the horizontal scroll area.
        // Inside, the pager owns the gesture: parents may not intercept and any pull is ended.
        // Outside, refresh is enabled again and the pager flag is cleared.
        if (browserFragment != null) {
            PullToRefreshProgressWebView pullToRefreshWebView = browserFragment.getSwipeRefreshLayout();
            if (pullToRefreshWebView != null) {
                pullToRefreshWebView.setPullRefreshEnabled(false);
                if (browserFragment.isPositionInHorizontalScrollRect(0, CommonUtils.px2dp(this, motionEvent.getY() + view.getScrollY()))) {
                    browserFragment.setEventInterceptByViewPager(true);
                    if (pullToRefreshWebView != null) {
                        pullToRefreshWebView.requestDisallowInterceptTouchEvent(true);
                        pullToRefreshWebView.onPullDownRefreshComplete();
                        pullToRefreshWebView.setEnabled(false);
                    }
                } else {
                    if (pullToRefreshWebView != null) {
                        pullToRefreshWebView.requestDisallowInterceptTouchEvent(false);
                        pullToRefreshWebView.setEnabled(true);
                        //item离开横向滑动区域时候，触发一次事件拦截，实现item ontouch离开后，向下滑动屏幕刷新webview的逻辑
                        if (browserFragment.isEventInterceptByViewPager() && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            //触发一次事件拦截
                            pullToRefreshWebView.onInterceptTouchEvent(motionEvent);
                        }
                        browserFragment.setEventInterceptByViewPager(false);
                    }
                }
            }
        }
        // Returning false lets the touch continue to the web view.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page visits are logged on each resume, but only when an id was supplied.
        if (!StringUtils.isEmpty(id)) {
            PageLogger.logPage(getPagePath(), getLogBundle());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this, 6);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveShareResultEvent(ShareResultEvent event) {
        Logging.d("jdoe", "jdoe result = " + event.result);
        // Only a result of 1 triggers the launcher; other results are just logged.
        if (event.result == 1) {
            OppActivityLauncher.launch(this, 10, getPagePath(), getIntent(), null);
        }
    }
}
