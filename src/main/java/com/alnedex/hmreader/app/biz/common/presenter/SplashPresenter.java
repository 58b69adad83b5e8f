/*
 * Runs the splash screen: an upgrade check, then a splash view, a countdown, tab loading and a
 * system-config request, then either a guide page (first launch) or a splash ad before moving to
 * the main page. Config, ad and handler callbacks all write the shared `splashState` code, and the
 * countdown handler reads it to decide whether to navigate, show the guide or wait. `start()` must
 * run with a view attached, because `onReady` does nothing without one. `detachView` stops any
 * pending ad and countdown.
 */
package com.alnedex.hmreader.app.biz.common.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.AppPreferences;
import com.alnedex.hmreader.app.ad.kuyin.AdProvider;
import com.alnedex.hmreader.app.ad.kuyin.AdProviderFactory;
import com.alnedex.hmreader.app.ad.kuyin.listener.SplashAdListener;
import com.alnedex.hmreader.app.ad.preload.AdPreloader;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.backaudio.core.player.BackAudioPlayer;
import com.alnedex.hmreader.app.biz.book.backaudio.preload.BackAudioPreloader;
import com.alnedex.hmreader.app.biz.user.readpreferences.presenter.ReadPreferencesPresenter;
import com.alnedex.hmreader.app.biz.book.sync.BookSyncHelper;
import com.alnedex.hmreader.app.biz.common.domain.TabInfo;
import com.alnedex.hmreader.app.biz.common.tabs.TabLoader;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.presenter.ConfigPresenter;
import com.alnedex.hmreader.app.biz.config.view.ConfigView;
import com.alnedex.hmreader.app.biz.oppact.manager.OperationManager;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.common.upgrade.UpgradeChecker;
import com.alnedex.hmreader.upgrade.UpgradeManager;

import java.lang.ref.WeakReference;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class SplashPresenter extends BasePresenter<SplashPresenter.SplashView> {

    /**
     * Message code for the countdown; the one value `SplashHandler` dispatches to
     * `onCountdownEnd`.
     */
    private static final int WHAT_SIX_SECOND = 10;
    private static final int TIME_SPLASH_MIN_DISPLAY = 1500;//闪屏最短展示时间

    /**
     * Every delayed navigation goes through this handler, so clearing its queue cancels every
     * scheduled countdown at once.
     */
    private Handler handler = new SplashHandler(this);
    private AdProvider splashAd;
    private Disposable operationDisposable;
    private long startTime;
    // 1: config requesting, 2: guide shown, 3: ad loading, 4: config failed,
    // 5: config loaded, 6: ad presented, 7: ad load failed
    private int splashState;
    private boolean loading;
    /**
     * Stays true once the upgrade check has answered, so a later `start()` skips straight to
     * `onReady`.
     */
    private boolean configReady = false;
    private final TabLoader tabLoader;
    private SplashAdListener splashCallback;

    private boolean guideShown = false;
    private boolean countdownFinished = false;
    private boolean navigated = false;

    /**
     * Fixed at construction; decides guide page versus splash ad for the whole lifetime of the
     * presenter.
     */
    private final boolean firstLaunch;
    private final Context context;
    private OperationManager operationManager = OperationManager.getInstance();

    /**
     * Internal listener handed to the ad provider; it updates `splashState` and the countdown
     * before forwarding each event to the activity's `splashCallback`.
     */
    private SplashAdListener adListener = new SplashAdListener() {
        @Override
        public LinearLayout getContainer() {
            return null;
        }

        @Override
        public void onSplashAdDismissed(int platformId) {
            splashCallback.onSplashAdDismissed(platformId);
        }

        @Override
        public void onSplashAdPresent(int platformId) {
            // Once an ad is on screen, the countdown is cancelled so the ad's own dismissal,
            // forwarded to `splashCallback`, decides when the splash ends.
            splashState = 6;
            if (!countdownFinished) {
                cancelCountdown();
            }
            splashCallback.onSplashAdPresent(platformId);
        }

        @Override
        public void onSplashAdClicked(int platformId) {
            splashCallback.onSplashAdClicked(platformId);
        }

        @Override
        public void onAdLoadFailed(int platform, int errcode, String err) {
            // `onAdFailed` schedules navigation while keeping the minimum display time; the
            // failure is then forwarded.
            splashState = 7;
            onAdFailed();
            splashCallback.onAdLoadFailed(platform, errcode, err);
        }
    };

    public SplashPresenter(HMBaseActivity context, SplashAdListener callback) {
        this.context = context;
        // True when no agreement version is stored or the `key_favor` flag is unset; see
        // `shouldShowAgreement`.
        this.firstLaunch = shouldShowAgreement();
        this.tabLoader = new TabLoader();
        this.splashCallback = callback;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Entry point. It resets timing and navigation state and drops any ad left from an earlier run
     * before config checking begins.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        Logging.d("Splash", "[0ms] 进入闪屏");
        navigated = false;
        cancelLoading();
        checkConfig();
    }

    /**
     * The upgrade check runs only until it has answered once; its `onResult` always continues to
     * `onReady`, whatever the result code.
     */
    private void checkConfig() {
        if (configReady) {
            onReady();
        } else {
            UpgradeChecker.check(context, new UpgradeManager.UpgradeListener() {
                @Override
                public void onProgress(int all, int now) {
                    // `isLoading()` reports true between the first progress event and the result.
                    loading = true;
                }

                @Override
                public void onResult(int result, int code, int autoUpgradeState) {
                    loading = false;
                    configReady = true;
                    onReady();
                }
            });
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Without an attached view nothing starts: no countdown, tabs or config request.
     */
    private void onReady() {
        SplashView splashView = getView();
        if (splashView != null) {
            splashView.showSplash();
            long useAppTime = AppPreferences.getInstance().getLong("latest.last.use.app.time", 0L);
            // A first-use timestamp is written only when none exists (the default is 0), so later
            // launches keep the first value.
            if (useAppTime == 0L) {
                AppPreferences.getInstance().putLongAsync("latest.last.use.app.time", DateTimeUtil.getServerTime());
            }
            // The countdown is started before the network requests so the splash has an upper time
            // bound even if config never returns.
            startCountdown();
            loadTabs();
            requestConfig();
        }
    }

    private void startCountdown() {
        Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms] 5秒倒计时开始，5秒后自动进入主页");
        // Clears any earlier countdown or short-delay message, so only one navigation timer is
        // ever pending.
        handler.removeCallbacksAndMessages(null);
        countdownFinished = false;
        // The fallback fires after 1500 + 5500 = 7000 ms if nothing else has ended the splash.
        handler.sendEmptyMessageDelayed(WHAT_SIX_SECOND, TIME_SPLASH_MIN_DISPLAY + 5500);

    }

    /**
     * Called once per config answer, success or failure. Preloading runs in both cases, and the ad
     * is tried only on non-first launches while the countdown is still running.
     */
    private void onConfigFinished(boolean success) {
        SplashView splashView = getView();
        if (splashView != null) {
            splashView.hideSplash();
            splashView.setConfigLoaded(success);
        }
        preloadData();
        if (firstLaunch) {
            showGuide();
            // On the guide path the guide's own `navigate(1000)` replaces the countdown.
            if (!countdownFinished) {
                cancelCountdown();
            }
        } else if (!countdownFinished) {
            loadAd();
        } else {
            Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms] 倒计时结束后系统配置接口请求才完成(成功/失败)，不加载广告");
        }

    }

    private void showGuide() {
        // The `guideShown` flag makes this run at most once, even though both the config callback
        // and `onCountdownEnd` may call it.
        if (firstLaunch && !guideShown) {
            Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms] 进入引导页");
            guideShown = true;
            splashState = 2;
            SplashView view = getView();
            if (view != null) {
                view.showGuidePage();
                navigated = true;
                view.navigate(1000);
            }
        }

    }

    /**
     * The platform id comes from the loaded config: "0", "1" and "2" each pick a different
     * provider and ad place id, and any other value counts as an ad failure. Each recognised id
     * sets state 3 before loading, so a countdown that ends first aborts the ad.
     */
    private void loadAd() {
        if (splashCallback == null) {
            onAdFailed();
            return;
        }
        String id = ConfigManager.getInstance().getAdPlatform();
        if ("0".equals(id)) {
            splashState = 3;
            splashAd = AdProviderFactory.createProvider(4);
            splashAd.loadSplashAd(context, context.getString(R.string.iflytek_splash_adplace_id), splashCallback.getContainer(), adListener);
        } else if ("1".equals(id)) {
            splashState = 3;
            splashAd = AdProviderFactory.createProvider(3);
            splashAd.setAdType(R.layout.layout_splash_ad_bottom);
            splashAd.loadSplashAd(context, context.getString(R.string.appic_splash_adplace_id), splashCallback.getContainer(), adListener);
        } else if ("2".equals(id)) {
            splashState = 3;
            splashAd = AdProviderFactory.createProvider(8);
            splashAd.setAdType(R.layout.layout_splash_ad_bottom);
            LinearLayout mSplashContainer = splashCallback.getContainer();
            // With no container the ad is not loaded and the state stays 3, so the pending
            // countdown later navigates away.
            if(mSplashContainer == null)
                return;
            mSplashContainer.setVisibility(View.VISIBLE);
            // The container's own logo and ad-flag views are hidden before this provider draws
            // into the inner `splash_container`.
            mSplashContainer.findViewById(R.id.iv_kuyin_logo).setVisibility(View.INVISIBLE);
            mSplashContainer.findViewById(R.id.ad_flag_tv).setVisibility(View.INVISIBLE);
            splashAd.loadSplashAd(context, context.getString(R.string.ylh_gdt_splash_adplace_id), (ViewGroup) mSplashContainer.findViewById(R.id.splash_container), adListener);
        } else {
            onAdFailed();
        }
    }

    /**
     * Replaces the long countdown with a short one so the splash stays up at least
     * `TIME_SPLASH_MIN_DISPLAY`. For example, a failure at 600 ms schedules navigation 1500 − 600
     * = 900 ms later, and one at 2000 ms navigates at once. Nothing happens if the countdown has
     * already fired.
     */
    private void onAdFailed() {
        if (!countdownFinished) {
            long loading = System.currentTimeMillis() - startTime;
            if (loading < TIME_SPLASH_MIN_DISPLAY) {
                long delay = TIME_SPLASH_MIN_DISPLAY - loading;
                Logging.d("Splash", "[" + loading + "ms] 活动/广告加载失败，闪屏展示时长为：" + loading + "ms，展示时间太短了，最短展示" + TIME_SPLASH_MIN_DISPLAY + "ms，" + delay + "ms后隐藏");
                cancelCountdown();
                Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms] 启动" + delay + "ms倒计时，之后自动进入主页");
                handler.sendEmptyMessageDelayed(WHAT_SIX_SECOND, delay);
            } else {
                Logging.d("Splash", "[" + loading + "ms] 活动/广告加载失败，闪屏展示时长为：" + loading + "ms，可以隐藏了");
                cancelCountdown();
                handler.sendEmptyMessage(WHAT_SIX_SECOND);
            }
        }
    }

    /**
     * Disposes the operation request and destroys the ad provider; the fields are nulled so a
     * second call does nothing.
     */
    private void cancelLoading() {
        if (operationDisposable != null) {
            Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms] 取消运营位接口加载");
            RxUtils.dispose(operationDisposable);
            operationDisposable = null;
        }
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    /**
     * All background preloads are skipped when there is no network connection.
     */
    private void preloadData() {
        if (IflyHelper.isConnectNetwork(context)) {
            new AdPreloader().preload();
            new BackAudioPreloader().preload();
            // the reading-preference guide of the first run lists the books this answer keeps
            if (firstLaunch) {
                new ReadPreferencesPresenter().load();
            }
            UserManager.getInstance().queryCloudBooks();
            ShelfManager.getInstance().refresh();
            BookSyncHelper.sync();
        }
    }

    /**
     * The check against `WHAT_SIX_SECOND` means the log line appears only when a countdown was
     * actually pending. The removal still clears every message on the handler.
     */
    private void cancelCountdown() {
        if (handler.hasMessages(WHAT_SIX_SECOND)) {
            Logging.d("Splash", "[" + (System.currentTimeMillis() - startTime) + "ms] 取消5秒倒计时");
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Decides the exit from `splashState`. An ad still loading (3) is aborted and the app
     * navigates at once. Config failed (4), config still pending (1) or config loaded (5) show the
     * guide on a first launch that has not shown it, and navigate otherwise. An ad load failure
     * (7) navigates. A guide already showing (2) or an ad on screen (6) is left alone, because
     * those paths navigate on their own.
     */
    private void onCountdownEnd() {
        long loading = System.currentTimeMillis() - startTime;
        Logging.d("Splash", "[" + loading + "ms] 倒计时结束，自动进入主页，当前状态：" + splashState);
        countdownFinished = true;
        if (splashState == 3) {
            cancelLoading();
            SplashView view = getView();
            if (view != null) {
                navigated = true;
                view.navigate(0);
            }
        } else if (splashState == 2) {
        } else if (splashState == 4) {
            cancelLoading();
            SplashView view = getView();
            if (view != null) {
                if (firstLaunch && !guideShown) {
                    showGuide();
                } else {
                    navigated = true;
                    view.navigate(0);
                }
            }
        } else if (splashState == 1) {
            // The config request is not cancelled here. Its later callback reaches
            // `onConfigFinished`, which skips the ad because `countdownFinished` is now true.
            Logging.d("Splash", "[" + loading + "ms] 倒计时结束，系统配置接口还未返回");
            SplashView view = getView();
            if (view != null) {
                if (firstLaunch && !guideShown) {
                    showGuide();
                } else {
                    navigated = true;
                    view.navigate(0);
                }
            }
        } else if(splashState ==  6) {

        } else if (splashState == 5) {
            cancelLoading();
            SplashView view = getView();
            // Unlike the other branches, the guide is tried before the null-view check;
            // `showGuide` does its own check.
            if (firstLaunch && !guideShown) {
                showGuide();
            } else if (view != null) {
                navigated = true;
                view.navigate(0);
            }
        } else if(splashState == 7){
            SplashView view = getView();
            if (view != null) {
                navigated = true;
                view.navigate(0);
            }
        }
    }

    /**
     * The view is captured once here, so tab callbacks go to the view that was attached when
     * loading started.
     */
    private void loadTabs() {
        final SplashView splashView = getView();
        TabPresenter tabPresenter = new TabPresenter();
        tabPresenter.attachView(new TabPresenter.TabView() {
            @Override
            public void onTabsLoaded(List<TabInfo> tabInfos) {
                if (splashView != null) {
                    splashView.showTabs(tabInfos);
                }
            }

            @Override
            public void onTabsLoadFailed(Throwable e) {
                if (splashView != null) {
                    splashView.showLoadError();
                }
            }
        });
        tabPresenter.loadTabs(context);
    }

    private void requestConfig() {
        // This local shadows the field, so the logs below can report both the request's own
        // duration and the time since the splash opened.
        final long startTime = System.currentTimeMillis();
        Logging.d("Splash", "[" + (startTime - SplashPresenter.this.startTime) + "ms] 开始请求系统配置接口");
        ConfigPresenter configPresenter = new ConfigPresenter();
        configPresenter.attachView(new ConfigView() {
            @Override
            public void onStartLoading() {
                // State 1 marks a pending request, which `onCountdownEnd` handles without
                // cancelling anything.
                splashState = 1;
            }

            @Override
            public void onConfigLoaded(ConfigInfo configInfo, int resultCode) {
                long loading = System.currentTimeMillis() - startTime;
                Logging.d("Splash", "[" + (System.currentTimeMillis() - SplashPresenter.this.startTime) + "ms] 系统配置接口请求成功，耗时：" + loading + "ms");
                splashState = 5;
                // The config's back-audio ratio is stored as the player's default volume before
                // the splash moves on.
                BackAudioPlayer.getInstance().put("key_back_audio_def_vol", configInfo.backaudioRatio);
                onConfigFinished(true);
            }

            @Override
            public void onConfigLoadFailed(IflyException e, int resultCode) {
                long loading = System.currentTimeMillis() - startTime;
                Logging.d("Splash", "[" + (System.currentTimeMillis() - SplashPresenter.this.startTime) + "ms] 系统配置接口请求失败，耗时：" + loading + "ms");
                splashState = 4;
                SplashView view = getView();
                if(view != null) {
                    view.showLoadError();
                }
                onConfigFinished(false);
            }

            @Override
            public void onFinishLoading() {

            }
        });
        configPresenter.loadConfig();
    }

    /**
     * Returns true when the agreement version is missing (default -1) or the `key_favor` flag is
     * false, and only false when both are set.
     */
    private static boolean shouldShowAgreement() {
        int version = PreferenceUtils.getInstance().getInt("key_agreement", -1);
        boolean existAccount = PreferenceUtils.getInstance().getBoolean("key_favor", false);
        return version == -1 || existAccount == false;
    }

    /**
     * An ad is torn down only in the ad states (3, 6, 7), and the countdown is cleared only if it
     * is still pending, so no callback reaches a detached presenter.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (splashState == 3 || splashState == 6 || splashState == 7) {
            cancelLoading();
        }
        if (!countdownFinished) {
            cancelCountdown();
        }
    }

    public interface SplashView {

        void showSplash();

        void navigate(int delay);

        void showTabs(List<TabInfo> tabInfos);

        void setConfigLoaded(boolean success);

        void showLoadError();

        void hideSplash();

        void showGuidePage();

    }

    /**
     * Holds the presenter weakly so a queued delayed message does not keep it alive; if it has
     * been collected, the message is dropped.
     */
    private static class SplashHandler extends Handler {

        private final WeakReference<SplashPresenter> ownerRef;

        SplashHandler(SplashPresenter owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashPresenter owner = ownerRef.get();
            if (owner != null) {
                switch (msg.what) {
                    case WHAT_SIX_SECOND: {
                        owner.onCountdownEnd();
                        break;
                    }
                }
            }
        }
    }
}
