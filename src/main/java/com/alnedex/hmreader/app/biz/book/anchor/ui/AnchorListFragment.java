/*
 * Shows anchors in a three-column grid where title rows span the full width, and puts a reward
 * video ad in front of selecting an anchor that is not yet unlocked. A click stores the holder,
 * anchor and position in fields. Then either confirmSelection runs at once, or a dialog offers a
 * video; the ad listener later shows the ad, records the unlock or falls back to confirmSelection.
 * The adReady, adLoadFailed and directShowAd flags link the button handler to those asynchronous
 * ad callbacks. Data arrives through setAnchors, and the empty and login views are inflated lazily
 * from stubs.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.kuyin.AdProvider;
import com.alnedex.hmreader.app.ad.kuyin.AdProviderFactory;
import com.alnedex.hmreader.app.ad.kuyin.listener.RewardVideoListener;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.biz.book.anchor.AnchorManager;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AnchorItem;
import com.alnedex.hmreader.app.biz.book.anchor.ui.dialog.AnchorShareDialog;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.share.domain.ShareContent;

import java.util.List;
import java.util.Locale;

public class AnchorListFragment extends BaseFragment2 {
    /**
     * When true, the user has pressed the watch-video button while the ad was still loading, so
     * the next cached or failed callback acts at once; each anchor click and each ad load clears
     * it.
     */
    private boolean directShowAd;

    /**
     * Every method receives this fragment, so one host can serve several anchor lists.
     */
    public interface AnchorListCallback {
        void onLoginSucceeded(AnchorListFragment fragment);

        void onAnchorSelected(VirtualAnchor anchor, int position, AnchorListFragment fragment);

        boolean onVoiceItemClicked(HMUserVoice voice, int position, AnchorListFragment fragment);

        void onMakeVoiceClicked(AnchorListFragment fragment);

        void onReloadRequested(AnchorListFragment fragment);
    }

    protected AnchorListCallback callback;
    protected RecyclerView recyclerView;
    protected AnchorAdapter adapter;
    protected View loginView;
    /**
     * The same list instance is read by the adapter and by the span lookup; setAnchors refills it
     * in place after the first call so both keep seeing current data.
     */
    protected List<AnchorItem> anchors;
    /**
     * Read only when setupAdapter builds a new adapter; later changes reach the adapter only if it
     * is rebuilt.
     */
    protected boolean hasMore = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getLayoutId is overridden by subclasses to pick the layout.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        View contentView = rootView.findViewById(R.id.content);
        recyclerView = rootView.findViewById(R.id.anchor_list_recycler_view);
        // The layout manager is set before any adapter exists; its span lookup reads anchors only
        // when rows are laid out.
        setupLayoutManager();
        initStateView(rootView, contentView);

        return rootView;
    }

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateContent();
        // Only the AdEnabledAnchorFragment subclass preloads a reward ad, so a later click there
        // usually finds it cached.
        if (this instanceof AdEnabledAnchorFragment) {
            loadRewardAd();
        }
    }

    private boolean adReady, adLoadFailed;

    /**
     * Creates the provider lazily, resets all ad flags, then requests a new ad; the returned
     * object replaces rewardVideoAd only if it is a RewardVideoAD, otherwise the previous
     * reference stays.
     */
    private void loadRewardAd() {
        if (adManager == null) {
            adManager = AdProviderFactory.createProvider(8);
        }
        adReady = false;
        directShowAd = false;
        adLoadFailed = false;
        Object rewardAd = adManager.loadRewardVideoAd(getContext(), getResources().getString(R.string.ylh_gdt_reward_video_adplace_id), adListener);
        if (rewardAd instanceof RewardVideoAD) {
            rewardVideoAd = (RewardVideoAD) rewardAd;
        }
    }

    private AdProvider adManager;
    private RewardVideoAD rewardVideoAd;
    /**
     * The pending selection written by onAnchorClicked and read later by confirmSelection and
     * onReward, possibly after an ad has played.
     */
    private VirtualAnchor selectedAnchor;
    private int selectedPosition;
    private AnchorAdapter.AnchorViewHolder selectedHolder;

    /**
     * Without a callback nothing happens, not even the highlight; otherwise the holder is marked
     * selected before the host is told.
     */
    private void confirmSelection() {
        if (callback != null) {
            if (selectedHolder != null) {
                selectedHolder.select();
            }
            if (selectedAnchor != null) {
                callback.onAnchorSelected(selectedAnchor, selectedPosition, this);
            }
        }
    }

    private RewardVideoListener adListener = new RewardVideoListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onVideoCached() {
            // The flag is set even when nobody is waiting, so a later click can show the cached ad
            // directly.
            adReady = true;
            Log.d("GdtAdImpl", "mDirectShowAd=" + directShowAd);
            if (directShowAd) {
                hideLoadingView();
                rewardVideoAd.showAD();
            }
        }

        @Override
        public void onAdShown() {
            // Pauses any playback while the ad is on screen.
            PlayerService player = HMApp.getPlayer();
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void onReward() {
            // Records the unlock for the pending anchor, which lets onAnchorClicked take its
            // immediate path when AnchorManager reports it unlocked.
            AnchorManager.getInstance().unlockByRewardVideo(selectedAnchor.id);
            // The message includes the configured valid hours; both the button and dismissal lead
            // to confirmSelection.
            AlertDialog dialog = new AlertDialog(getActivity())
                    .setMessage(String.format(Locale.getDefault(), "主播解锁成功，现在起%1$d小时内，您可以自由切换该主播",
                            ConfigManager.getConfig().getRewordVideoValidHours()))
                    .setRightButton("确定", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmSelection();
                        }
                    });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    confirmSelection();
                }
            });
            dialog.show();
            // 预加载下一个广告
            loadRewardAd();
        }

        @Override
        public void onAdLoadFailed(int errorCode, int errorMsgCode, String msg) {
            // If the user is waiting, the selection goes through without an ad.
            adLoadFailed = true;
            if (directShowAd) {
                hideLoadingView();
                confirmSelection();
            }
        }
    };

    /**
     * An empty or null list shows the empty view; otherwise a new adapter is built each time.
     */
    protected void updateContent() {
        setStateView(3);
        if (ListUtils.isEmpty(anchors)) {
            showEmptyView();
        } else {
            hideEmptyView();
            hideLoginView();
            setupAdapter();
        }
    }

    public void onUserVoiceChanged(HMUserVoice changedVoice) {
        if (adapter != null) {
            // Rebinds every item rather than locating the changed voice.
            adapter.notifyDataSetChanged();
        }
    }

    private void setupAdapter() {
        // Each call replaces the adapter, wrapping the shared anchors list.
        adapter = new AnchorAdapter(getContext(), anchors, hasMore);
        adapter.setListener(new AnchorAdapter.AnchorItemListener() {
            @Override
            public void onTitleClicked() {
            }

            @Override
            public void onShareUnlockClicked(final AnchorAdapter.AnchorViewHolder holder, final VirtualAnchor anchor, final int pos) {
                ShareContent.ShareBuilder shareBuilder = new ShareContent.ShareBuilder()
                        .setImageUrl("http://cdn.example/images/share_cover.jpg")
                        .setType(5);
                new AnchorShareDialog(getContext(), shareBuilder.build(), anchor, pos, new AnchorShareDialog.ShareSuccessListener() {
                    @Override
                    public void onShareSuccess() {
                        Toast.makeText(getContext(), "分享成功，已解锁", Toast.LENGTH_SHORT).show();
                        ((VirtualAnchor) anchors.get(pos).mData).locked = false;
                        holder.itemView.performClick();
                        adapter.notifyItemChanged(pos);
                        AnchorManager.getInstance().unlockByShare(anchor.id);
                    }
                }).show();
            }

            @Override
            public boolean onUserVoiceClicked(HMUserVoice voice, int pos) {
                // With no callback the click is reported as handled with true.
                return callback != null ? callback.onVoiceItemClicked(voice, pos, AnchorListFragment.this) : true;
            }

            @Override
            public void onAnchorClicked(AnchorAdapter.AnchorViewHolder holder, VirtualAnchor anchor, int pos) {
                selectedHolder = holder;
                selectedAnchor = anchor;
                selectedPosition = pos;
                // Cleared so a wait from an earlier click does not show an ad for this one.
                directShowAd = false;
                if (AnchorManager.getInstance().isRewardVideoUnlocked(anchor.id)) {
                    // 已经获得该主播解锁资格了，可以立刻切换
                    confirmSelection();
                } else {
                    // 还没有解锁该主播，弹窗解锁
                    new AlertDialog(getActivity())
                            .setMessage(String.format(Locale.getDefault(), "观看视频免费试用%1$d小时，到期替换为默认主播",
                                    ConfigManager.getConfig().getRewordVideoValidHours()))
                            .setLeftButton("取消")
                            .setRightButton("观看视频", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (adReady) {
                                        // An ad that is missing or already shown cannot play
                                        // again, so the anchor is granted without it and a fresh
                                        // ad is requested.
                                        if (rewardVideoAd == null || rewardVideoAd.hasShown()) {
                                            confirmSelection();
                                            Logging.d("VoiceBaseFragment", "onClickTTSAnchor: 激励广告过期了，重新加载广告");
                                            loadRewardAd();
                                        } else {
                                            // Keeps a 2000 ms margin; for example, with elapsed
                                            // time 100000 and expiry 101500, 100000 < 99500 is
                                            // false, so the anchor is granted and a new ad loads.
                                            if (SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 2000) {
                                                rewardVideoAd.showAD();
                                            } else {
                                                confirmSelection();
                                                loadRewardAd();
                                            }
                                        }
                                    } else {
                                        // A failed load also grants the anchor instead of blocking
                                        // the user.
                                        if (adLoadFailed) {
                                            confirmSelection();
                                            Logging.d("VoiceBaseFragment", "onClickTTSAnchor: 激励广告失败了，重新加载广告");
                                            loadRewardAd();
                                        } else {
                                            // 广告还在加载，加载完成后直接展示
                                            directShowAd = true;
                                            showLoadingView();
                                        }
                                    }
                                }
                            })
                            .show();
                }
            }
        });
        // Attaching the new adapter replaces any previous one on the list.
        this.recyclerView.setAdapter(adapter);
    }

    protected void setupLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, a title at position 0 takes all 3 spans, and the item rows after it
                // take 1 span each, three to a row.
                return anchors.get(position).isTitle() ? 3 : 1;
            }
        });
        this.recyclerView.setLayoutManager(layoutManager);
        // 6 dp converted to pixels for the item spacing.
        int cfgDividerHeight = CommonUtils.dp2px(getContext(), 6.0F);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(cfgDividerHeight, 0));
        // Disables change animations when single items are notified.
        this.recyclerView.setItemAnimator(null);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Empty hook called after every reload; subclasses override it.
     */
    protected void onDataReloaded() {

    }

    @Override
    protected void reloadData() {
        super.reloadData();
        onDataReloaded();
    }

    /**
     * The first call adopts the caller's list; later calls clear and refill the existing one. Once
     * an adapter exists only a notify runs, so updateContent's empty and login switching runs only
     * while there is no adapter.
     */
    public void setAnchors(List<AnchorItem> anchors, boolean hasMore) {
        this.hasMore = hasMore;
        if (this.anchors == null) {
            this.anchors = anchors;
        } else {
            this.anchors.clear();
            this.anchors.addAll(anchors);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            updateContent();
        }
    }

    /**
     * Does nothing without a view; hides the login view first and inflates the stub only once,
     * caching emptyView.
     */
    public void showEmptyView() {
        View contentView = getView();
        if (contentView != null) {
            setStateView(3);
            hideLoginView();
            if (emptyView == null) {
                ViewStub emptyStub = contentView.findViewById(R.id.empty);
                // An inflated ViewStub leaves the hierarchy, so the cached view is reused and a
                // missing stub means nothing is shown.
                if (emptyStub == null) {
                    return;
                }
                emptyView = emptyStub.inflate();
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirrors showEmptyView: hides the empty view and inflates the login stub once, caching
     * loginView.
     */
    public void showLoginView() {
        View contentView = getView();
        if (contentView != null) {
            setStateView(3);
            hideEmptyView();
            if (loginView == null) {
                ViewStub loginStub = contentView.findViewById(R.id.login);
                if (loginStub == null) {
                    return;
                }
                loginView = loginStub.inflate();
            }
            if (loginView != null) {
                loginView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideLoginView() {
        // Does nothing if the login stub was never inflated.
        if (loginView != null) {
            loginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
