package com.alnedex.hmreader.app.biz.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.NativeAdPresenter;
import com.alnedex.hmreader.app.ad.kuyin.bean.INativeAd;
import com.alnedex.hmreader.app.ad.kuyin.listener.NativeAdListener;
import com.alnedex.hmreader.app.ad.kuyin.listener.SplashAdListener;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService_;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.domain.TabInfo;
import com.alnedex.hmreader.app.biz.common.presenter.JSInterface;
import com.alnedex.hmreader.app.biz.common.presenter.SplashPresenter;
import com.alnedex.hmreader.app.biz.converter.bridge.JsBookActions;
import com.alnedex.hmreader.app.biz.common.ui.intro.IntroActivity;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfFragment;
import com.alnedex.hmreader.common.util.AppInitializer;
import com.alnedex.hmreader.common.util.ExitHelper;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's main screen: the tab bar and the pager that holds one fragment per tab.
 * MainActivity_ sets the layout and binds the view fields after onCreate, so the screen is built
 * in onPostCreate. The splash covers it until SplashPresenter navigates; on the first run the
 * terms dialog and the intro (request 2) come first.
 */
public class MainActivity extends HMBaseActivity implements SplashPresenter.SplashView, SplashAdListener {

    public static final String EXTRA_BOOK_PATH = "extra_book_path";

    private static final String TAG = "MainActivity";
    private static final int REQUEST_INTRO = 2;

    ViewGroup splashContainer;
    LinearLayout tabLayout;
    Toolbar toolbar;
    ImageView splashImage;
    View tabGuideView;
    ViewPager viewPager;
    FrameLayout h5Container;

    private final List<Fragment> tabFragments = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private AlertDialog exitDialog;
    private NativeAdPresenter exitAdPresenter;
    private SplashPresenter splashPresenter;
    private LinearLayout splashAdLayout;
    /** Until the terms and the intro are through, a book handed over waits. */
    private boolean consentPending;
    /** An H5 page's readBook: the book of its JSON opens in the reader. */
    private final BroadcastReceiver jsReadBookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JsBookActions.readBookChapter(MainActivity.this, intent.getStringExtra("params"));
        }
    };

    /** Opens a book file handed over by another app: the main screen reads it when it comes up. */
    public static void readBookFromOutter(Context context, String path) {
        MainActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .extra(EXTRA_BOOK_PATH, path).start();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MainUiState.active = true;
        // the player runs from the start: quick play, anchors and settings reach it through HMApp.getPlayer()
        startService(new Intent(this, PlayerService_.class));
        exitDialog = new AlertDialog(this);
        exitAdPresenter = new NativeAdPresenter(this, new NativeAdPresenter.AdExitListener() {
            @Override
            public void onAdExit() {
                finish();
            }
        });
        splashAdLayout = (LinearLayout) findViewById(R.id.splash_ad_layout);
        splashPresenter = new SplashPresenter(this, this);
        consentPending = splashPresenter.isFirstLaunch();
        splashPresenter.attachView(this);
        splashPresenter.start();
        LocalBroadcastManager.getInstance(this).registerReceiver(jsReadBookReceiver,
                new IntentFilter(JSInterface.ACTION_JS_INTERFACE_METHOD + "readBook"));
        if (!consentPending) {
            readBookFromIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!consentPending) {
            readBookFromIntent(intent);
        }
    }

    /** The intro, which stores the agreement, ends the first run: a waiting book is opened. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INTRO) {
            consentPending = false;
            readBookFromIntent(getIntent());
        }
    }

    @Override
    public void showSplash() {
        splashContainer.setVisibility(View.VISIBLE);
        splashImage.setVisibility(View.VISIBLE);
    }

    /** The splash picture goes; the splash ad, if one comes, shows in its place. */
    @Override
    public void hideSplash() {
        splashImage.setVisibility(View.GONE);
    }

    /** The splash leaves the main screen after the delay. */
    @Override
    public void navigate(int delay) {
        splashContainer.removeCallbacks(closeSplash);
        splashContainer.postDelayed(closeSplash, delay);
    }

    private final Runnable closeSplash = new Runnable() {
        @Override
        public void run() {
            splashContainer.setVisibility(View.GONE);
            splashAdLayout.setVisibility(View.GONE);
        }
    };

    /** The tabs of the tab config, in its order: each entry names its fragment's class and its title. */
    @Override
    public void showTabs(List<TabInfo> tabInfos) {
        for (TabInfo tabInfo : tabInfos) {
            addTab(tabInfo.title, Fragment.instantiate(this, tabInfo.fragment));
        }
        showTabs();
    }

    @Override
    public void setConfigLoaded(boolean success) {
        Logging.d(TAG, "server config loaded: " + success);
    }

    @Override
    public void showLoadError() {
        Logging.d(TAG, "server config or tab config not loaded");
    }

    /**
     * First run: the terms dialog, then the intro. Refusing the terms (confirmed in the dialog)
     * closes the app. Once the agreement is stored only the intro remains.
     */
    @Override
    public void showGuidePage() {
        if (PreferenceUtils.getInstance().getInt("key_agreement", -1) != -1) {
            IntroActivity.start(this);
            return;
        }
        final UseClauseDialog clauseDialog = UseClauseDialog.newInstance(this);
        clauseDialog.setClauseListener(new UseClauseDialog.ClauseCheckListener() {
            @Override
            public void onClauseChecked(boolean isAgree) {
                clauseDialog.dismissAllowingStateLoss();
                if (isAgree) {
                    IntroActivity.start(MainActivity.this);
                } else {
                    finish();
                }
            }
        });
        clauseDialog.show(getSupportFragmentManager(), "use_clause");
    }

    @Override
    public LinearLayout getContainer() {
        return splashAdLayout;
    }

    @Override
    public void onSplashAdPresent(int adType) {
        Logging.d(TAG, "splash ad shown: " + adType);
    }

    @Override
    public void onSplashAdDismissed(int adType) {
        navigate(0);
    }

    @Override
    public void onSplashAdClicked(int adType) {
        Logging.d(TAG, "splash ad clicked: " + adType);
    }

    @Override
    public void onAdLoadFailed(int adType, int code, String msg) {
        splashAdLayout.setVisibility(View.GONE);
    }

    /** A book file from another app: copied in when needed, put on the shelf and opened. */
    private void readBookFromIntent(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra(EXTRA_BOOK_PATH);
        if (path == null) {
            return;
        }
        // read once, not again when the screen is made anew
        intent.removeExtra(EXTRA_BOOK_PATH);
        OpenLocalBookActivity.tryReadBook(this, path, new OpenLocalBookActivity.BookOpenCallback() {
            @Override
            public void onBookOpened(HMBaseActivity context, LocalBook book) {
                BookReadListenActivity.readBookFromLocalSdcard(context, book, null);
            }
        });
    }

    private void showTabs() {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabFragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void addTab(String title, Fragment fragment) {
        final int index = tabFragments.size();
        tabFragments.add(fragment);
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(index);
            }
        });
        tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabViews.add(tab);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The shelf in edit mode takes the back key to leave edit mode. Until the tab config
            // is read there is no tab.
            Fragment current = tabFragments.isEmpty() ? null : tabFragments.get(viewPager.getCurrentItem());
            if (current instanceof BookShelfFragment && ((BookShelfFragment) current).handleBackPressed()) {
                return true;
            }
            requestExitAd(keyCode, event);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** The exit ad shows its dialog; without an ad the back key goes to ExitHelper's double press. */
    private void requestExitAd(final int keyCode, final KeyEvent event) {
        exitAdPresenter.requestAd(new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(int adType, ArrayList<INativeAd> adList) {
                exitAdPresenter.showAd(adList.isEmpty() ? null : adList.get(0), null);
                // an answer without an ad goes on as a failed load does
                if (adList.isEmpty()) {
                    ExitHelper.handleBackPressed(keyCode, event, exitDialog, MainActivity.this);
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoadFailed(int adType, int code, String msg) {
                exitAdPresenter.showAd(null, null);
                ExitHelper.handleBackPressed(keyCode, event, exitDialog, MainActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(jsReadBookReceiver);
        exitAdPresenter.destroy();
        AppInitializer.releaseAppCaches(this);
        splashContainer.removeCallbacks(closeSplash);
        if (splashPresenter != null) {
            splashPresenter.detachView();
        }
        super.onDestroy();
    }
}
