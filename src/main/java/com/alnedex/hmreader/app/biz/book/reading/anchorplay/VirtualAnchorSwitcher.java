/*
 * Selects a virtual reading voice (anchor) for a book, settles network questions with the user,
 * and then starts playback through a caller-supplied ServiceAction. startAnchorPlayback reuses the
 * player's cached VirtualResult when the player already holds the book; otherwise it clears the
 * cache and loads one through AnchorPresenter. Both paths end in one confirm callback. On yes, the
 * callback saves the anchor for the book, runs the action and updates the book's state. On no, it
 * reports failure to AnchorView. Offline anchors go ahead without a prompt. On mobile data,
 * replacement online or distributed anchors ask first. With no network they only log and never
 * reach the callback. A vanished activity counts as consent.
 */
package com.alnedex.hmreader.app.biz.book.reading.anchorplay;

import android.app.Activity;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.anchor.check.AnchorChecker;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloader;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.AnchorPresenter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.AnchorView;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.CellularConfirmUtils;
import com.alnedex.hmreader.app.biz.config.AnchorConfig;

import java.lang.ref.WeakReference;

/**
 * 选择朗读主播时, 使用
 */
public class VirtualAnchorSwitcher {

    /**
     * Runs once the anchor is confirmed, with the player and the position that was passed to
     * startAnchorPlayback.
     */
    public interface ServiceAction {
        void execute(PlayerService service, int playPosition);
    }

    /**
     * Both references are weak, so each use checks for null and skips the step when the screen is
     * gone.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<AnchorView> anchorViewRef;

    public VirtualAnchorSwitcher(Activity activity, AnchorView anchorView) {
        activityRef = new WeakReference<>(activity);
        anchorViewRef = new WeakReference<>(anchorView);
    }

    public void playWithAnchor(final IBook book, PlayItem anchor, final int playPosition) {
        startAnchorPlayback(book, anchor, playPosition, new VirtualAnchorSwitcher.ServiceAction() {
            @Override
            public void execute(PlayerService service, int playPosition) {
                service.startPlay(playPosition, false);
            }
        });
    }

    /**
     * 开始判断主播和播放
     */
    public void startAnchorPlayback(final IBook book, final PlayItem anchor , final int playPosition, final ServiceAction serviceAction) {
        final PlayerService player = HMApp.getPlayer();
        // A missing player, book or anchor ends the call with no callback and no view update.
        if (player == null || book == null || anchor == null) {
            return;
        }

        VirtualResult anchorResult;
        // A cached result is reused only for the book the player already holds; for any other book
        // the player's cache is cleared so that book's result is never reused.
        if (book.equals(player.getBook())) {
            anchorResult = player.getVirtualResult();
        } else {
            player.setVirtualResult(null);
            anchorResult = null;
        }
        // The chosen anchor is set on the player before any loading or confirmation, so it stays
        // set even if playback is later refused.
        player.setPlayItem(anchor);

        final CellularConfirmUtils.CellularConfirmCallback confirmCallback = new CellularConfirmUtils.CellularConfirmCallback() {
            @Override
            public void onResult(boolean confirm) {
                if (confirm) {
                    // Reads the player's result rather than a captured one: onAnchorLoaded stores
                    // it before resolving, and on the cached path it is the same object.
                    VirtualResult anchorResult = player.getVirtualResult();
                    Logging.d("anchor", "书籍：" + book.desc() + "使用主播：" + anchorResult.virtualAnchor.name + "(" + anchorResult.virtualAnchor.id + ")");
                    AnchorBookStore.getInstance().saveAnchor(book, anchorResult);
                    serviceAction.execute(player, playPosition);
                    AnchorConfig.updateBookState(book, false);
                } else {    // 不允许移动网络时播放虚拟主播
                    // A refusal leaves the anchor set on the player but not saved for the book.
                    AnchorView anchorView = anchorViewRef.get();
                    if (anchorView != null) {
                        anchorView.onAnchorFailed();
                    }
                }
            }
        };

        if (anchorResult == null) {
            AnchorPresenter.AnchorCallback anchorCallback = new AnchorPresenter.AnchorCallback() {
                @Override
                public void onAnchorUpdated(final VirtualResult anchorResult) {
                    // Updates only adjust status messages and the view; they never start playback.
                    if (AnchorChecker.isAnchorChanged(book, anchorResult)) {
                        handleAnchorStatus(anchorResult);
                    }
                    AnchorView anchorView = anchorViewRef.get();
                    if (anchorView != null) {
                        anchorView.updateAnchor(anchorResult);
                    }
                }

                @Override
                public void onAnchorLoaded(VirtualResult anchorResult, boolean cacheAvailable) {
                    if(anchorViewRef.get() != null) {
                        anchorViewRef.get().updateAnchor(anchorResult);
                    }
                    player.setVirtualResult(anchorResult);
                    // A changed anchor goes through the replacement path with its toasts and
                    // prompts; an unchanged one only gets the network check.
                    if(AnchorChecker.isAnchorChanged(book, anchorResult)) {
                        resolvePlayback(anchorResult, confirmCallback);
                    } else {
                        checkNetworkForAnchor(book, anchorResult, confirmCallback);
                    }
                }

                @Override
                public void onError(Exception e) {
                    AnchorView anchorView = anchorViewRef.get();
                    if (anchorView != null) {
                        anchorView.onAnchorFailed();
                    }
                }
            };
            AnchorPresenter presenter = new AnchorPresenter();
            presenter.setCallback(anchorCallback);
            // A downloader is attached only while the activity is alive, and its failure runnable
            // reports to the view.
            if (activityRef.get() != null) {
                presenter.setDownloader(AnchorDownloader.create(activityRef.get(), new Runnable() {
                    @Override
                    public void run() {
                        AnchorView anchorView = anchorViewRef.get();
                        if (anchorView != null) {
                            anchorView.onAnchorFailed();
                        }
                    }
            }));
            }
            presenter.loadAnchor(book);
        } else {
            checkNetworkForAnchor(book, anchorResult, confirmCallback);
        }
    }

    /**
     * 检查虚拟主播的网络状态
     */
    private void checkNetworkForAnchor(IBook book, VirtualResult anchorResult, CellularConfirmUtils.CellularConfirmCallback callback) {
        // If any argument is null the callback never runs, so neither playback nor failure is
        // reported.
        if (book == null || anchorResult == null || callback == null) {
            return;
        }
        if (anchorResult.identifierInfo.isOffline()) {//离线主播,不提示
            callback.onResult(true);
        } else {
            Activity activity = activityRef.get();
            if (activity == null) {
                callback.onResult(true);
                return;
            }
            // For online anchors playback is confirmed first; the mobile-data tip then shows as a
            // toast once, after which the stored flag turns it off.
            callback.onResult(true);
            if (AnchorBookStore.getInstance().shouldShowNetworkTip() && IflyHelper.isMobileConnect(activity)) {
                HMToast.show(activity, activity.getString(R.string.online_need_network_tip));
                AnchorBookStore.getInstance().setShowNetworkTip(false);
            }
        }
    }

    /*主播存在时，进行相应的处理*/
    private void handleAnchorStatus(VirtualResult anchorResult) {
        // Results that are neither offline nor distributed, online ones included, are ignored
        // here.
        if (anchorResult.identifierInfo.isOffline()) {
            handleOfflineAnchorDownload(anchorResult);
        } else if (anchorResult.identifierInfo.isDis()) {
            handleDistributedAnchorDownload(anchorResult);
        }
    }

    /**
     * 处理离线主播
     **/
    private void handleOfflineAnchorDownload(VirtualResult anchorResult) {
        if (IflyHelper.isWifiConnect(HMApp.getApp())) { //wifi
            // On mobile data nothing happens, and with no network only a log line is written.
            showOriginalAnchorOfflineToast();
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) { //移动网络
        } else { //无网
            Logging.e("anchor", "之前使用的主播下线了，替补离线主播资源未下载。当前是无网状态，无法下载资源文件");
        }
    }

    /**
     * 处理分布式主播
     **/
    private void handleDistributedAnchorDownload(VirtualResult anchorResult) {
        if (IflyHelper.isWifiConnect(HMApp.getApp())) { //wifi
            showOriginalAnchorOfflineToast();
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) { //移动网络
        } else { //无网
            Logging.e("anchor", "之前使用的主播下线了，替补分布式主播资源未下载。当前是无网状态，无法下载资源文件");
        }
    }

    /*虚拟主播的状态，进行相应的处理 */
    private void resolvePlayback(VirtualResult anchorResult, CellularConfirmUtils.CellularConfirmCallback callback) {
        // The online check stands apart from the offline and distributed chain; a result that is
        // none of the three never reaches the callback.
        if (anchorResult.identifierInfo.isOnline()) {
            handleOnlineAnchorSwitch(anchorResult, callback);
        }
        if (anchorResult.identifierInfo.isOffline()) {
            handleOfflineAnchorPlayback(anchorResult, callback);
        } else if (anchorResult.identifierInfo.isDis()) {
            handleDistributedAnchorPlayback(anchorResult, callback);
        }
    }

    /**
     * 在线主播，之前的主播已经下线
     **/
    private void handleOnlineAnchorSwitch(VirtualResult anchorResult, CellularConfirmUtils.CellularConfirmCallback callback) {
        // On Wi-Fi the replacement is confirmed at once; on mobile data the user decides through
        // the cellular dialog, and a missing activity counts as yes.
        if (IflyHelper.isWifiConnect(HMApp.getApp())) { //wifi
            showOriginalAnchorOfflineToast();
            callback.onResult(true);
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) { //移动网络
            Activity activity = activityRef.get();
            if (activity == null) {
                callback.onResult(true);
                return;
            }

            CellularConfirmUtils.confirmCellular(activity,
                    R.string.play_audio_under_cellular_title,
                    "原主播已经下线，已为你选择其它优质主播朗读。当前非WiFi网络，是否允许用流量播放？",
                    callback);
        } else { //无网
            // With no network the callback is not called, so playback doesn't start and the view
            // is not told of a failure.
            Logging.e("anchor", "之前使用的主播下线了，替补在线主播在无网状态无法播放");
        }
    }

    /*离线主播替换时*/
    private void handleOfflineAnchorPlayback(VirtualResult anchorResult, CellularConfirmUtils.CellularConfirmCallback callback) {
        // Offline replacements play on any network, so the callback always runs with true, after a
        // toast when a network is present.
        if (IflyHelper.isWifiConnect(HMApp.getApp())) { //wifi
            showOriginalAnchorOfflineToast();
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) { //移动网络
            showOriginalAnchorOfflineToast();
        } else { //无网
            Logging.d("anchor", "之前使用的主播下线了，替补离线主播在无网状态还可以正常播放");
        }
        callback.onResult(true);
    }

    /*分布式主播情况，音频替换时的情况 */
    private void handleDistributedAnchorPlayback(VirtualResult anchorResult, CellularConfirmUtils.CellularConfirmCallback callback) {
        // Same flow as the online switch: Wi-Fi confirms, mobile data asks, and no network only
        // logs.
        if (IflyHelper.isWifiConnect(HMApp.getApp())) { //wifi
            showOriginalAnchorOfflineToast();
            callback.onResult(true);
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) { //移动网络
            Activity activity = activityRef.get();
            if (activity == null) {
                callback.onResult(true);
                return;
            }

            CellularConfirmUtils.confirmCellular(activity,
                    R.string.play_audio_under_cellular_title,
                    "原主播已经下线，已为你选择其它优质主播朗读。当前非WiFi网络，是否允许用流量播放？",
                    callback);
        } else { //无网
            Logging.e("anchor", "之前使用的主播下线了，替补分布式主播在无网状态无法播放");
        }
    }

    private void showOriginalAnchorOfflineToast() {
        // The activity given to the constructor must be an HMBaseActivity, or this cast throws.
        HMBaseActivity activity = (HMBaseActivity) activityRef.get();
        if (activity != null) {
            activity.showToast("原主播已下线，已为你选择最优主播朗读");
        }
    }

}
