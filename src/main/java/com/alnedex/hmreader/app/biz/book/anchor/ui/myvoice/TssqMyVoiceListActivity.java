/*
 * Screen that lists the user's own voices in a two-column grid. A MyVoiceListPresenter loads the
 * data and calls back into setState and showContent. showVoiceList takes the voice card item from
 * the result, turns its voice list into one ItemData per voice with the card's extras copied onto
 * each, and hands these to MyVoiceAdapter. The presenter is attached in onCreate, refreshed on
 * every onResume and detached in onDestroy. Reloading and creating a voice also go through the
 * presenter.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui.myvoice;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.iflytek.lab.widget.recyclerview.ItemDataUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.OnClickReloadListener;
import com.alnedex.hmreader.app.biz.book.anchor.bean.UserVoiceList;
import com.alnedex.hmreader.app.biz.book.anchor.card.voice.VoiceCardExtras;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.MyVoiceListPresenter;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.databinding.TssqMyVoiceListActivityBinding;

import java.util.ArrayList;
import java.util.List;

public class TssqMyVoiceListActivity extends HMBaseActivity implements View.OnClickListener,
        MyVoiceListPresenter.MyVoiceListView {

    private View statusView;
    private TssqMyVoiceListActivityBinding binding;
    private MyVoiceListPresenter presenter;
    private MyVoiceAdapter adapter;

    /**
     * A null context does nothing, and a null or empty bundle adds no extras.
     */
    public static void showMyVoice(Context context, Bundle bundle) {
        if (context != null) {
            Intent intent = new Intent(context, TssqMyVoiceListActivity.class);
            if (bundle != null && !bundle.isEmpty()) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.tssq_my_voice_list_activity);
        initViews();
    }

    private void initViews() {
        binding.backButton.setOnClickListener(this);
        binding.createVoiceText.setOnClickListener(this);
        binding.recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new MyVoiceAdapter();
        binding.recyclerView.setAdapter(adapter);
        initStateView(binding.recyclerView);
        // The listener reads presenter only when it is clicked, so the assignment below is done in
        // time.
        setOnClickReloadListener(new OnClickReloadListener() {
            @Override
            public void onClickReload() {
                presenter.reloadData();
            }
        });
        // Attaching before loadData lets the results reach this view. Because onResume calls
        // refreshData, the first showing triggers both a load and a refresh.
        presenter = new MyVoiceListPresenter(this);
        presenter.attachView(this);
        presenter.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.refreshData();
    }

    @Override
    public void setState(int state) {
        setStateView(state);
    }

    @Override
    public void showContent(List<ItemData> itemDataList) {
        showVoiceList(itemDataList);
    }

    // Only the first user voice card (type 3) is shown, split into one item per voice.
    private void showVoiceList(List<ItemData> itemDataList) {
        // A null or empty list leaves both the grid and the empty view unchanged.
        if (ListUtils.isNotEmpty(itemDataList)) {
            boolean hasData = false;
            for (ItemData itemData : itemDataList) {
                if (itemData.getType() == 3) {
                    hasData = true;
                    UserVoiceList userVoiceList = (UserVoiceList) itemData.getData();
                    // All voices from one card share one view type, chosen by mIsGainVoice, and
                    // one new flag, mCanShowNewFlag. For example, three voices become three pairs
                    // with the same flag.
                    int viewtype = userVoiceList.mIsGainVoice ? 7 : 6;
                    List<HMUserVoice> userVoiceList1 = userVoiceList.mUserVoiceList;
                    List<Pair<Boolean, HMUserVoice>> userVoicePairList = new ArrayList<>();
                    if (ListUtils.isNotEmpty(userVoiceList1)) {
                        for (HMUserVoice voice : userVoiceList1) {
                            userVoicePairList.add(new Pair<>(userVoiceList.mCanShowNewFlag, voice));

                        }
                    }
                    List<ItemData> userVoiceItemList = ItemDataUtils
                            .generateItemDataList(new Pair<Object, Object>(viewtype, userVoicePairList));
                    // The card's two extras are set on every per-voice item, so each card view can
                    // read them.
                    VoiceCardExtras.CardExtra cardExtra =
                            (VoiceCardExtras.CardExtra) itemData.getExtra(VoiceCardExtras.EXTRA_KEY);
                    MyVoiceListPresenter.ItemExtra voiceListExtra =
                            (MyVoiceListPresenter.ItemExtra) itemData.getExtra(MyVoiceListPresenter.EXTRA_KEY);
                    for (ItemData itemData1 : userVoiceItemList) {
                        itemData1.setExtra(VoiceCardExtras.EXTRA_KEY, cardExtra);
                        itemData1.setExtra(MyVoiceListPresenter.EXTRA_KEY, voiceListExtra);
                    }
                    adapter.setData(this, userVoiceItemList);
                    adapter.notifyDataSetChanged();
                    hideEmptyView();
                    break;
                }
            }
            // A non-empty result with no voice card shows the empty view, and the adapter keeps
            // whatever items it had before.
            if (!hasData) {
                showEmptyView();
            }
        }
    }

    public void showEmptyView() {
        showEmptyView(R.mipmap.tssq_my_voice_empty, R.string.tssq_user_voice_is_empty);
    }

    @Override
    public void onClick(View v) {
        if (v == binding.backButton) {
            onBackPressed();
        } else if (v == binding.createVoiceText) {
            // Voice creation is delegated to the presenter's voiceCreator field.
            presenter.voiceCreator.create();
        }
    }

    @Override
    protected void setImmersiveStatusBar() {
        // With translucent status bars on, applyStatusBarColor first applies the title color, and
        // then the bar is restyled as transparent over the sized placeholder. Otherwise the base
        // activity handles the status bar.
        if (AppConfig.isTranslucentStatusBarEnabled()) {
            applyStatusBarColor();
            if (statusView == null) {
                statusView = findViewById(R.id.status_view);
                LinearLayout.LayoutParams statusParam = (LinearLayout.LayoutParams) statusView.getLayoutParams();
                statusParam.height = CommonUtils.getStatusBarHeight(this);
                statusView.setLayoutParams(statusParam);
            }
            ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusView, Color.TRANSPARENT, false, false, true,
                    false, false);
        } else {
            super.setImmersiveStatusBar();
        }
    }

    /**
     * The placeholder view is looked up once and set to the status bar height; its color comes
     * from the matrix_title_color resource.
     */
    private void applyStatusBarColor() {
        if (statusView == null) {
            statusView = findViewById(R.id.status_view);
            LinearLayout.LayoutParams statusParam = (LinearLayout.LayoutParams) statusView.getLayoutParams();
            statusParam.height = CommonUtils.getStatusBarHeight(this);
            statusView.setLayoutParams(statusParam);
        }
        int statusColorId = R.color.matrix_title_color;
        int color = getResources().getColor(statusColorId);
        ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusView, color, false, false, true, false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from calling back into this finished activity.
        presenter.detachView();
    }
}
