/*
 * Lists the user's voices in a RecyclerView whose rows come from MyVoiceListPresenter. The
 * presenter loads on create, refreshes on every resume and reloads when the state view's reload is
 * tapped, pushing rows back through showContent and its state through setState. Each row's integer
 * type picks one of seven registered view classes. Header buttons go back, open a guide page in a
 * web view and start quick play.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.recyclerview.CommonViewAdapter;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.OnClickReloadListener;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.MyVoiceListPresenter;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.config.AppUrls;
import com.alnedex.hmreader.app.biz.keepvoice.stats.KeepVoiceStats;

import java.util.List;

public class MyVoiceListActivity extends HMBaseActivity implements MyVoiceListPresenter.MyVoiceListView {
    private View backButton;
    private View createGuideButton;
    private RecyclerView recyclerView;
    private MyVoiceListPresenter presenter;
    private CommonViewAdapter adapter;
    private ImageView quickPlayButton;
    private View statusView;

    /**
     * A null context is ignored, and bundle extras are copied only when the bundle is non-empty.
     */
    public static void showMyVoice(Context context,Bundle bundle) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, MyVoiceListActivity.class);
        if (bundle != null && !bundle.isEmpty()) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_voice_list);
        initViews();
        // Runs after initViews because btnPlay needs quickPlayButton.
        btnPlay();
        KeepVoiceStats.onMyVoiceListShow();
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        createGuideButton = findViewById(R.id.create_voice_guide_btn);
        createGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepVoiceStats.onCreateGuideClick();
                HMWebViewActivity.start(MyVoiceListActivity.this, "复刻攻略", AppUrls.getVoiceGuideUrl());
            }
        });
        quickPlayButton = (ImageView) findViewById(R.id.btn_quick);
        quickPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPlay();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new CommonViewAdapter();

        // Row ids from the presenter's ItemData must match these registrations, e.g. type 3 is
        // drawn by VoiceRecyclerView.
        adapter.registerItemType(3,VoiceRecyclerView.class);
        adapter.registerItemType(0, VoiceBannerView.class);
        adapter.registerItemType(4, VoiceCreateView.class);
        adapter.registerItemType(1, MyVoiceTitleView.class);
        adapter.registerItemType(5, VoiceInviteView.class);
        adapter.registerItemType(2, GainedVoiceTitleView.class);
        adapter.registerItemType(8, UserInfoView.class);

        recyclerView.setAdapter(adapter);

        // The state view wraps the list; its reload button asks the presenter for a full reload.
        initStateView(recyclerView);
        setOnClickReloadListener(new OnClickReloadListener() {
            @Override
            public void onClickReload() {
                presenter.reloadData();
            }
        });

        // The presenter is attached before loadData so its results can reach this view; onResume
        // calls refreshData as well, so a first launch does both.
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
    public void showContent(List<ItemData> data) {
        // Replaces the whole list and redraws every row.
        adapter.setItemDataList(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setState(int state){
        setStateView(state);
    }

    /**
     * Not an interface override; shows the empty drawable with the empty-voice message.
     */
    public void showEmptyView(){
        showEmptyView(R.drawable.empty_history,R.string.user_voice_is_empty);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from calling back into a destroyed activity.
        presenter.detachView();
    }

    /**
     * When translucent bars are enabled, initStatusBar sizes status_view to the status bar height
     * and applies the title colour, then the style is applied again with a transparent colour,
     * which is the one that remains.
     */
    @Override
    protected void setImmersiveStatusBar() {
        if (AppConfig.isTranslucentStatusBarEnabled()){
            initStatusBar();
            if (statusView == null) {
                statusView = findViewById(R.id.status_view);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusView.getLayoutParams();
                params.height = CommonUtils.getStatusBarHeight(this);
                statusView.setLayoutParams(params);
            }
            ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusView, Color.TRANSPARENT, false, false, true, false, false);
        }else {
            super.setImmersiveStatusBar();
        }
    }

    /**
     * The height is set only once, while statusView is still null; the style is applied on every
     * call.
     */
    private void initStatusBar() {
        if (statusView == null) {
            statusView = findViewById(R.id.status_view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusView.getLayoutParams();
            params.height = CommonUtils.getStatusBarHeight(this);
            statusView.setLayoutParams(params);
        }
        int statusBarColor = getResources().getColor(R.color.matrix_title_color);
        ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusView, statusBarColor, false, false, true, false, false);
    }

    /**
     * Called from onCreate and through the presenter's view interface; it does nothing before
     * quickPlayButton is bound.
     */
    @Override
    public void btnPlay() {
        if (quickPlayButton != null){
            startPlay(quickPlayButton, R.drawable.audio_animation_other);
        }
    }
}
