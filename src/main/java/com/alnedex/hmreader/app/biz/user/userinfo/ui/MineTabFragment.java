/*
 * Shows the "mine" tab: a header with the user's avatar, name and signature (or a login button),
 * four menu rows in a RecyclerView, and four clickable areas whose taps go to MineTabPresenter.
 * onCreateView inflates the binding, builds the presenter and registers a local broadcast
 * receiver. onViewCreated then wires the clicks and builds the menu. refreshUserInfo redraws the
 * header from UserManager's state when the view is created, on every resume and whenever the
 * user-update broadcast arrives, and onDestroy unregisters the receiver.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.databinding.MineTabFragmentBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的-首页
 */
public class MineTabFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Created in onCreateView. The other methods read views from it, so they only work after the
     * view has been inflated.
     */
    private MineTabFragmentBinding binding;
    private MineTabPresenter presenter;
    /**
     * Kept so that a later registration can drop the old receiver first, and so that onDestroy can
     * unregister it.
     */
    private BroadcastReceiver updateReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logging.d("TssqMineTabFragment", "onCreateView");
        // Inflated with no parent and without attaching; the framework attaches the returned root
        // to the fragment container.
        binding = DataBindingUtil.inflate(inflater, R.layout.mine_tab_fragment, null, false);
        presenter = new MineTabPresenter(getContext(), this);
        // Registered once per view creation, so the header can also be redrawn by broadcasts while
        // the fragment is not resumed.
        registerUpdateReceiver();
        return binding.getRoot();
    }

    private void registerUpdateReceiver(){
        // Removing the previous receiver before registering a new one keeps repeated onCreateView
        // calls from leaving several receivers, each redrawing the header.
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        }
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("com.iflytek.ggread.action_UPDATA_USER".equals(intent.getAction())){
                    refreshUserInfo();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.iflytek.ggread.action_UPDATA_USER");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver,intentFilter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logging.d("TssqMineTabFragment", "onViewCreated");
        bindClickListeners();
        initMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    private void bindClickListeners() {
        // Drawing the header here fills it as soon as the view is ready, before onResume draws it
        // again.
        refreshUserInfo();
        binding.userInfoLayout.setOnClickListener(this);
        binding.settingBtn.setOnClickListener(this);
        binding.myAnchorLayout.setOnClickListener(this);
        binding.createVoiceLayout.setOnClickListener(this);
    }

    private void initMenu() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        binding.recyclerView.setLayoutManager(layoutManager);
        List<MineMenuItem> items = new ArrayList<>();
        // The first argument is the item id. The adapter gets the presenter along with this list.
        items.add(new MineMenuItem(1, R.mipmap.mine_menu_use_help, "如何搜书并听书"));
        items.add(new MineMenuItem(2, R.mipmap.mine_menu_voice_create_help, "如何复刻声音"));
        items.add(new MineMenuItem(3, R.mipmap.mine_menu_share, "推荐给好友"));
        // The fourth title is a format string filled with the contact-information string resource.
        items.add(new MineMenuItem(4, R.mipmap.mine_menu_join_qq, String.format(getString(R.string.mine_tab_join_qq_title), getString(R.string.about_contact_information))));

        MineMenuAdapter menuAdapter = new MineMenuAdapter(getContext(), items, presenter);
        binding.recyclerView.setAdapter(menuAdapter);
    }

    /**
     * 刷新用户信息界面
     */
    public void refreshUserInfo() {
        // Login state and user are read fresh on every call, so the header follows UserManager's
        // current values.
        boolean isLogin = UserManager.getInstance().isLogin();
        User user = UserManager.getInstance().getUser();
        if (isLogin) {
            String nickName = user.userNickName;
            binding.nickNameTv.setVisibility(View.VISIBLE);
            binding.loginBtn.setVisibility(View.GONE);
            // The name falls back in this order: the nickname, then the fixed text for third-party
            // logins, then a masked phone number, then the fixed text. For example, phone
            // 12345678901 keeps characters 0-2 and 7-10 and shows 123****8901.
            if (StringUtils.isNotBlank(nickName)) {
                binding.nickNameTv.setText(nickName);
            } else if (!StringUtils.isEmpty(user.getThirdPartyPlatformName())) {
                binding.nickNameTv.setText("我的");
            } else {
                String phone = user.getPhoneNum();
                String displayPhone;
                if (!StringUtils.isBlank(phone)) {
                    displayPhone = StringUtils.substring(phone, 0, 3) + "****" + StringUtils.substring(phone, 7, 11);
                } else {
                    displayPhone = "我的";
                }
                binding.nickNameTv.setText(displayPhone);
            }

            // A relative avatar path is made absolute with the configured file-server base. If the
            // result still does not start with http, the default avatar is shown. Glide loads the
            // image with a circle crop, and the load is skipped when the fragment has no context.
            if (StringUtils.isNotBlank(user.getUserAvatar())) {
                String avatarUrl = user.getUserAvatar();
                if (!user.getUserAvatar().startsWith("http")) {
                    avatarUrl = user.absoluteAvatarUrl(ConfigManager.getFastdfsUrl());
                }
                if (avatarUrl.startsWith("http")) {
                    com.bumptech.glide.request.RequestOptions requestOptions = com.bumptech.glide.request.RequestOptions.circleCropTransform();
                    if (getContext() != null) {
                        Glide.with(getContext())
                                .load(avatarUrl)
                                .apply(requestOptions)
                                .into(binding.avatarCoverIv);
                    }
                }else {
                    binding.avatarCoverIv.setImageResource(R.drawable.avatar);
                }
            } else {
                binding.avatarCoverIv.setImageResource(R.drawable.avatar);
            }

            binding.personalityTv.setVisibility(View.VISIBLE);
            String personalityEdit = user.getUserPersonality();
            if (StringUtils.isNotBlank(personalityEdit)) {
                binding.personalityTv.setText(personalityEdit);
            } else {
                binding.personalityTv.setText("编辑我的签名");
            }
        } else {
            // When logged out, the default avatar is shown, the login button replaces the name and
            // the signature is hidden.
            binding.avatarCoverIv.setImageResource(R.drawable.avatar);
            binding.nickNameTv.setVisibility(View.GONE);
            binding.loginBtn.setVisibility(View.VISIBLE);
            binding.personalityTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the binding fields wired in bindClickListeners;
        // any other view is ignored.
        if (v == binding.userInfoLayout) {
            presenter.onUserInfoClick();
        }else if (v == binding.settingBtn){
            presenter.openTssqSetting();
        }else if (v == binding.myAnchorLayout){
            presenter.showMyVoice();
        }else if (v == binding.createVoiceLayout){
            presenter.startVoiceTrain();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
    }
}
