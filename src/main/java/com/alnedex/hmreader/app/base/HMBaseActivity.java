package com.alnedex.hmreader.app.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfFragment;
import com.iflytek.lab.widget.HMToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the app's screens: results through callbacks, toasts, the loading dialog, the page
 * path for statistics, and the loading, error and empty views of a content view.
 */
public class HMBaseActivity extends HMThemeBaseActivity implements JumpHost {

    /** Intent extra and log-bundle key holding the path of pages that led to a screen. */
    public static final String EXTRA_PATH = "path";

    /** Local broadcast telling screens that show the user to refresh. */
    public static final String ACTION_UPDATE_USER = "com.iflytek.ggread.action_UPDATA_USER";

    /** Ids of books whose details were fetched in this process. */
    public static final Set<String> QUERIED_BOOKS = Collections.synchronizedSet(new HashSet<String>());

    protected Context context;

    private final SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();
    private ProgressDialog loadingDialog;
    private StateLayer stateLayer;
    private StateLayer loadingLayer;
    private OnClickReloadListener onClickReloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The content view is set by now, so overrides can look up their status bar views. A
        // layout's app bar (a Toolbar named appBarLayout) becomes the action bar and shows the title.
        View appBar = findViewById(R.id.appBarLayout);
        if (appBar instanceof Toolbar) {
            setSupportActionBar((Toolbar) appBar);
        }
        setImmersiveStatusBar();
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void jumpForTask(int requestCode, Intent intent, ActivityResultCallback callback) {
        if (callback != null) {
            resultCallbacks.put(requestCode, callback);
        } else {
            resultCallbacks.remove(requestCode);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
        }
    }

    public void setActivityResult(int resultCode) {
        setResult(resultCode);
    }

    public void setActivityResult(int resultCode, Intent data) {
        setResult(resultCode, data);
    }

    public void showToast(String message) {
        HMToast.show(this, message);
    }

    public void showToast(int messageId) {
        HMToast.show(this, messageId);
    }

    public void showLoadingDialog(boolean cancelable) {
        showLoadingDialog(getString(R.string.base_loading), cancelable);
    }

    public void showLoadingDialog(String message, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Page name used in statistics and in the page path; null when the page has none. */
    protected String getStatisticsPageName() {
        return null;
    }

    /** Page title used in statistics; null when the page has none. */
    public String getStatisticsPageTitle() {
        return null;
    }

    /** The path of the page that opened this one, followed by this page's name. */
    public String getPagePath() {
        String from = getIntent() != null ? getIntent().getStringExtra(EXTRA_PATH) : null;
        return joinPath(from, getStatisticsPageName());
    }

    /** Extras for the next page: the page path so far. */
    public Bundle getLogBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PATH, getPagePath());
        return bundle;
    }

    static String joinPath(String from, String page) {
        if (TextUtils.isEmpty(page)) {
            return from;
        }
        if (TextUtils.isEmpty(from)) {
            return page;
        }
        return from + "/" + page;
    }

    /** The status bar in the app's colour; screens that draw under it override this. */
    protected void setImmersiveStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.base_status_bar));
        }
    }

    /** Tells the screens that show the user to refresh. */
    public void updateUser() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_UPDATE_USER));
    }

    /** The loading, error and empty views take the place of the given content view. */
    protected void initStateView(View contentView) {
        stateLayer = new StateLayer(this);
        stateLayer.setOnReloadAction(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        });
        stateLayer.attach(null, contentView);
    }

    /** 1 loading, 2 load error, 3 content. */
    public void setStateView(int state) {
        if (stateLayer != null) {
            stateLayer.setState(state);
        }
    }

    public void setOnClickReloadListener(OnClickReloadListener listener) {
        this.onClickReloadListener = listener;
    }

    /** Runs when the user taps the load-error view. */
    protected void reloadData() {
        if (onClickReloadListener != null) {
            onClickReloadListener.onClickReload();
        }
    }

    public void showEmptyView(int drawableId, int messageId) {
        if (stateLayer != null) {
            stateLayer.showEmpty(drawableId, null, getString(messageId));
        }
    }

    public void hideEmptyView() {
        if (stateLayer != null) {
            stateLayer.hideEmpty();
        }
    }

    /** A loading view over the whole window. */
    public void showLoadingView() {
        if (loadingLayer == null) {
            loadingLayer = new StateLayer(this);
            loadingLayer.attach(findViewById(android.R.id.content), null);
        }
        loadingLayer.showLoading(null);
    }

    public void hideLoadingView() {
        if (loadingLayer != null) {
            loadingLayer.hideLoading();
        }
    }

    /** Hook for screens with a play button; they call {@link #startPlay(ImageView, int)}. */
    public void btnPlay() {
    }

    /**
     * Shows the play animation on the given button while the player runs; a tap goes back to
     * listening.
     */
    public void startPlay(ImageView button, int animationId) {
        if (button == null) {
            return;
        }
        button.setImageResource(animationId);
        Drawable drawable = button.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            if (HMApp.getPlayer() != null) {
                animation.start();
            } else {
                animation.stop();
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPlay();
            }
        });
    }

    /** Goes back to the book being listened to, if the player holds one. */
    public void quickPlay() {
        PlayerService player = HMApp.getPlayer();
        if (player != null && player.getCurrentBook() != null) {
            BookReadListenActivity.listenBook(this, player.getCurrentBook(), "from_quick_play", getLogBundle());
        }
    }

    /** True while the activity can still show dialogs and start screens. */
    public static boolean checkActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /**
     * Copies the details fetched from the server into the shelf book, marks it updated when the
     * server has more chapters, and saves it.
     */
    public static void updateBookInfo(final Book book, Book newBook) {
        BookShelfFragment.updateBookFrom(book, newBook);
    }
}
