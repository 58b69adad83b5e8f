/*
 * Loads a book's content for a subclass, tracks the load state, and chooses which virtual anchor
 * the player uses. start() calls load(), which may run prepare() first, then requestData() asks
 * checkAvailable() and reports to onLoaded or onLoadFailed; playAnchor only acts after a
 * successful load. loadAnchorResult asks AnchorPresenter for the book's anchor and, when it is
 * locked, preloads a reward video and offers a dialog to use the default anchor or watch the
 * video. The dialog, the ad listener, applyAnchorResult and useDefaultAnchor share anchorResult,
 * anchorView and the ad flags, so loadAnchorResult must set them before any of the others run.
 */
package com.alnedex.hmreader.app.biz.converter.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.kuyin.AdProvider;
import com.alnedex.hmreader.app.ad.kuyin.AdProviderFactory;
import com.alnedex.hmreader.app.ad.kuyin.listener.RewardVideoListener;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.anchor.AnchorManager;
import com.alnedex.hmreader.app.biz.book.anchor.check.AnchorChecker;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloader;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.AnchorPresenter;
import com.alnedex.hmreader.app.biz.book.reading.anchorplay.VirtualAnchorSwitcher;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.AnchorView;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;

import io.reactivex.functions.Consumer;

/**
 * 转换器基类：加载数据、切换主播，以及通过激励视频解锁主播
 */
public abstract class AnchorConverter {
    /**
     * Stored from the constructor for subclasses; the base class never reads mode or option.
     */
    protected int mode;
    protected IBook book;
    protected int option;
    // 1 初始, 2 加载中, 3 准备中, 4 失败, 5 就绪
    private int state;
    /**
     * Created on the first loadRewardAd and reused for later requests.
     */
    private AdProvider adProvider;
    /**
     * Replaced only when the provider returns a RewardVideoAD; the listener and the watch button
     * both show the ad through this reference.
     */
    private RewardVideoAD rewardVideoAD;
    /**
     * Reset by each loadRewardAd. adCached and adLoadFailed record the ad's outcome, while
     * waitingForAd marks that the user pressed the watch button before any outcome arrived, so the
     * listener must finish the flow itself.
     */
    private boolean adCached, waitingForAd, adLoadFailed;
    /**
     * Cleared by disable(); while false, playAnchor returns at once.
     */
    protected boolean anchorEnabled = true;
    /**
     * Set in loadAnchorResult's callbacks and read by the ad listener, applyAnchorResult and
     * useDefaultAnchor; it stays null until the presenter answers.
     */
    private AnchorView anchorView;

    /**
     * Listener for the ad requested by loadRewardAd. It reads anchorView and anchorResult, which
     * onResult assigns before it calls loadRewardAd.
     */
    private RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onVideoCached() {
            // If the user has not tapped yet, the flag lets the watch button show the ad at once.
            // If they already tapped, the loading view is removed and the ad is shown now.
            adCached = true;
            if (waitingForAd) {
                ((HMBaseActivity) anchorView.getActivity()).hideLoadingView();
                rewardVideoAD.showAD();
            }
        }

        @Override
        public void onAdShown() {
            // Pauses narration while the video is on screen.
            PlayerService player = HMApp.getPlayer();
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void onReward() {
            // Marking the anchor unlocked before applying it means a later isUnlocked check in
            // loadAnchorResult skips the dialog for this id.
            AnchorManager.getInstance().unlock(anchorResult.virtualAnchor.id);
            applyAnchorResult();
        }

        @Override
        public void onAdLoadFailed(int errCode, int extSdkErrCode, String errMsg) {
            // A failed ad still applies the chosen anchor, not the default one, whether the tap
            // came before or after the failure.
            adLoadFailed = true;
            if (waitingForAd) {
                ((HMBaseActivity) anchorView.getActivity()).hideLoadingView();
                applyAnchorResult();
            }
        }
    };

    /**
     * init() runs last, after book, mode, option and state are set. Under Java rules, a subclass's
     * own field initialisers have not run yet when it executes.
     */
    protected AnchorConverter(IBook iBook, int mode, int option) {
        book = iBook;
        this.mode = mode;
        this.option = option;
        this.state = 1;
        init();
    }

    protected void init() {
    }

    /**
     * reload is only passed on to onLoaded. If checkAvailable emits true, the state becomes 5 and
     * onLoaded runs. If it emits false, the state becomes 4 and onLoadFailed gets null, so
     * subclasses must accept a null throwable. On an error, the state becomes 4 and onLoadFailed
     * gets the error.
     */
    private void requestData(final boolean reload) {
        state = 2;
        checkAvailable().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean bool) throws Exception {
                if (bool) {
                    state = 5;
                    onLoaded(reload);
                } else {
                    state = 4;
                    onLoadFailed((Throwable) null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th) throws Exception {
                state = 4;
                onLoadFailed(th);
            }
        });
    }

    protected abstract void onSeek(int position);

    protected abstract void onLoadFailed(Throwable th);

    protected abstract void onLoaded(boolean reload);

    protected abstract io.reactivex.Observable<Boolean> checkAvailable();

    public abstract void onProgress(boolean completed, long position, long duration);

    protected abstract boolean isSupported();

    public abstract void setPosition(int position);

    /**
     * A full load with reload set to true.
     */
    public void start() {
        load(true);
    }

    @SuppressLint("CheckResult")
    public void load(final boolean reload) {
        // For type 3 books the state becomes 3 and prepare runs first. requestData then runs in
        // the listener whatever success is, so a failed prepare still goes on to the availability
        // check. The base prepare never calls the listener, so a subclass handling this type must
        // override it or the state stays at 3.
        if (book.getType() == 3) {
            state = 3;
            prepare(new BookReadModel.PrepareListener() {
                @Override
                public void onPrepared(boolean success) {
                    requestData(reload);
                }
            });
        } else {
            requestData(reload);
        }
    }

    public abstract void parseIntent(Intent intent);

    protected void prepare(BookReadModel.PrepareListener prepareListener) {
    }

    /**
     * Returns without action unless loading finished (state 5), anchors are enabled and the player
     * has a current item. The switcher supplies a progress value. onSeek receives the player's
     * seek result only when that result is zero or more.
     */
    public void playAnchor(AnchorView anchorView, int position) {
        if (getState() != 5 || !anchorEnabled) {
            return;
        }
        PlayerService player = HMApp.getPlayer();
        PlayItem playItem = null;
        if (player != null) {
            playItem = player.getPlayItem();
        }
        if (playItem == null) {
            return;
        }
        new VirtualAnchorSwitcher(anchorView.getActivity(), anchorView).startAnchorPlayback(book, playItem, position, new VirtualAnchorSwitcher.ServiceAction() {
            @Override
            public void execute(PlayerService service, int progress) {
                int seekProgress = service.seek(progress);
                if (seekProgress >= 0) {
                    AnchorConverter.this.onSeek(seekProgress);
                }
            }
        });
    }

    public int getState() {
        return state;
    }

    /**
     * The result goes to the player even when it is null or invalid; only a valid result is saved
     * for the book.
     */
    public final void applyVirtualResult(VirtualResult virtualResult) {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            player.setVirtualResult(virtualResult);
            //更新书的点播文案结果 暂做记忆
            if (book != null && virtualResult != null && virtualResult.isValid()) {
                AnchorBookStore.getInstance().saveVirtualResult(book, virtualResult);
            }
            if (player.getState() == 0) {
                player.play();
            }
            // The state is read again after a possible play() call, because play may have changed
            // it; refresh runs only for states 1, 5 or 0.
            int playStatus = player.getState();
            if (playStatus == 1 || playStatus == 5 || playStatus == 0) {
                refresh();
            }
        }
    }

    public void handleIntent(Intent intent) {
    }

    public void handleActivityResult(Intent intent, Book book, int resultCode) {
    }


    public abstract View getView();

    public abstract void refresh();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    /**
     * Blocks only playAnchor; loadAnchorResult and the ad callbacks still run.
     */
    public void disable() {
        anchorEnabled = false;
    }

    /**
     * The anchor returned in loadAnchorResult, kept so the dialog buttons and the ad listener can
     * apply it later.
     */
    private VirtualResult anchorResult;

    // 主播需解锁时弹窗，可选默认主播或观看激励视频
    void loadAnchorResult(AnchorView anchorView) {
        // A cached result is only displayed; the player is changed only in onResult.
        AnchorPresenter.AnchorCallback anchorCallback = new AnchorPresenter.AnchorCallback() {
            @Override
            public void onCachedResult(VirtualResult result) {
                anchorView.showVirtualResult(result);
            }

            @Override
            public void onResult(VirtualResult result, boolean isUserDefined) {
                anchorResult = result;
                AnchorConverter.this.anchorView = anchorView;
                // A null result, or one with no anchor, skips the dialog and is applied directly,
                // as is an anchor that is already unlocked.
                if (result != null && result.virtualAnchor != null && !AnchorManager.getInstance().isUnlocked(result.virtualAnchor.id)) {
                    // The ad starts loading before the dialog opens, so it may be cached by the
                    // time the user taps.
                    loadRewardAd(anchorView.context);
                    AlertDialog dialog = new AlertDialog(anchorView.context)
                            .setMessage(String.format(anchorView.getString(R.string.anchor_reword_video_time_over), result.virtualAnchor.name))
                            .setLeftButton("默认主播", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AnchorConverter.this.useDefaultAnchor();
                                }
                            })
                            .setRightButton("观看视频", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A cached ad that has not been shown plays only if more than
                                    // 2000 ms remain before it expires. For example, with expiry
                                    // at 60000 and the clock at 58500, 58500 is not below 58000,
                                    // so the anchor is applied without the video. A shown or
                                    // missing ad, or a failed load, also applies the anchor
                                    // without unlocking it. Otherwise the user waits and the
                                    // listener completes the flow.
                                    if (adCached) {
                                        if (rewardVideoAD != null && !rewardVideoAD.hasShown()) {
                                            if (SystemClock.elapsedRealtime() < rewardVideoAD.getExpireTimestamp() - 2000L) {
                                                rewardVideoAD.showAD();
                                            } else {
                                                applyAnchorResult();
                                            }
                                        } else {
                                            applyAnchorResult();
                                        }
                                    } else if (adLoadFailed) {
                                        applyAnchorResult();
                                    } else {
                                        waitingForAd = true;
                                        ((HMBaseActivity) anchorView.getActivity()).showLoadingView();
                                    }
                                }
                            });
                    // Dismissing the dialog is treated as choosing the default anchor.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            useDefaultAnchor();
                        }
                    });
                    dialog.show();
                } else {
                    applyAnchorResult();
                }
            }

            @Override
            public void onError(Exception e) {
                // The view is recorded here too, so useDefaultAnchor's callbacks can update it.
                AnchorConverter.this.anchorView = anchorView;
                useDefaultAnchor();
            }
        };
        AnchorPresenter anchorPresenter = new AnchorPresenter();
        anchorPresenter.setDownloader(AnchorDownloader.getInstance());
        anchorPresenter.setCallback(anchorCallback);
        anchorPresenter.load(book);
    }

    /**
     * Asks a new presenter for an anchor for the book and applies it the way applyAnchorResult
     * does, then also saves a valid result for the book. It reads the anchorView field, so
     * loadAnchorResult must have set it first.
     */
    private void useDefaultAnchor() {
        final AnchorPresenter.AnchorCallback anchorCallback = new AnchorPresenter.AnchorCallback() {
            @Override
            public void onCachedResult(VirtualResult result) {
                anchorView.showVirtualResult(result);
            }

            @Override
            public void onResult(VirtualResult result, boolean isUserDefined) {
                anchorView.showVirtualResult(result);
                PlayerService seperatePlayer = HMApp.getPlayer();
                if (seperatePlayer != null) {
                    VirtualResult playingAnchor = seperatePlayer.getVirtualResult();
                    //如果result和当前的anchor是一个的话 那么我就不执行任何操作了 我让他一直继续播
                    if (playingAnchor == null || !AnchorChecker.isSameAnchor(result, playingAnchor)) {
                        seperatePlayer.setVirtualResult(result);
                    }
                }
                if (book != null && result != null && result.isValid()) {
                    AnchorBookStore.getInstance().saveVirtualResult(book, result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (anchorView != null) {
                    anchorView.onAnchorFailed();
                }
            }
        };
        new AnchorPresenter().loadAnchor("", book, anchorCallback);
    }

    /**
     * Applies the shared anchorResult. The player is left alone when it already plays the same
     * anchor. Unlike applyVirtualResult and useDefaultAnchor, this method does not save the result
     * to AnchorBookStore.
     */
    private void applyAnchorResult() {
        if (anchorView != null) {
            anchorView.showVirtualResult(anchorResult);
        }
        PlayerService seperatePlayer = HMApp.getPlayer();
        if (seperatePlayer != null) {
            VirtualResult playingAnchor = seperatePlayer.getVirtualResult();
            //如果anchorResult和当前的anchor是一个的话 那么我就不执行任何操作了 我让他一直继续播
            if (playingAnchor == null || !AnchorChecker.isSameAnchor(anchorResult, playingAnchor)) {
                seperatePlayer.setVirtualResult(anchorResult);
            }
        }
    }

    /**
     * The flags are reset before each request, so the outcome of an earlier ad cannot decide the
     * new dialog's button.
     */
    private void loadRewardAd(Context context) {
        if (adProvider == null) {
            adProvider = AdProviderFactory.createProvider(8);
        }
        adCached = false;
        waitingForAd = false;
        adLoadFailed = false;
        Object ad = adProvider.loadRewardVideoAd(context, context.getResources().getString(R.string.ylh_gdt_reward_video_adplace_id), rewardVideoListener);
        // Any other return type leaves the earlier rewardVideoAD in place.
        if (ad instanceof RewardVideoAD) {
            rewardVideoAD = (RewardVideoAD) ad;
        }
    }
}
