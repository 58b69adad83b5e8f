/*
 * Settings screen built on data binding, with a TssqSettingPresenter set into the binding for the
 * layout's actions. On creation it shows or hides the logout entry by login state, shows any
 * cached update status from UpdateCache, and sets the play-with-other switch icon from the
 * "pref_playwithother" preference. As an UpdateCallback, a successful check refreshes the status
 * text and then passes the message to the presenter, which chooses between a toast and an update
 * dialog; a failed check changes nothing. The presenter also calls back into showLoginState after
 * a logout.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.callback.UpdateCallback;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.common.util.UpdateCache;
import com.alnedex.hmreader.databinding.TssqSettingActivityBinding;

public class TssqSettingActivity extends HMBaseActivity implements UpdateCallback {

    private TssqSettingActivityBinding binding;
    private TssqSettingPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before the presenter is attached and before showLoginState,
        // fillUpdateMsg, or the switch code touches its views.
        binding = DataBindingUtil.setContentView(this, R.layout.tssq_setting_activity);
        setTitle(getString(R.string.setting));
        presenter = new TssqSettingPresenter(this);
        binding.setPresenter(presenter);
        showLoginState();
        // With no cached message, the update status keeps whatever the layout shows by default
        // until a check succeeds.
        if (UpdateCache.updateMsg != null) {
            fillUpdateMsg();
        }
        // The switch icon starts in line with the stored preference, and the click handler keeps
        // the icon and the preference in step.
        if (PreferenceUtils.getInstance().getBoolean("pref_playwithother")) {
            binding.playWithOtherSwitch.setImageResource(R.drawable.switch_opened);
        } else {
            binding.playWithOtherSwitch.setImageResource(R.drawable.switch_closed);
        }
        binding.playWithOtherSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the option on needs confirmation: the icon, the preference, and the
                // player change only on OK, and cancel leaves everything off. Turning it off takes
                // effect at once, with no prompt.
                if (!PreferenceUtils.getInstance().getBoolean("pref_playwithother")) {
                    new AlertDialog(TssqSettingActivity.this).setMessage(R.string.play_with_otherapp_tips)
                            .setLeftButton(R.string.alert_cancel)
                            .setRightButton(R.string.alert_ok, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    binding.playWithOtherSwitch.setImageResource(R.drawable.switch_opened);
                                    PreferenceUtils.getInstance().putBoolean("pref_playwithother", true);
                                    // The player may be null, for example when no playback service
                                    // is running; the preference is saved either way.
                                    PlayerService player = HMApp.getPlayer();
                                    if (player != null) {
                                        player.onPlayWithOtherEnabled();
                                    }
                                }
                            })
                            .show();
                } else {
                    binding.playWithOtherSwitch.setImageResource(R.drawable.switch_closed);
                    PreferenceUtils.getInstance().putBoolean("pref_playwithother", false);
                    PlayerService player = HMApp.getPlayer();
                    if (player != null) {
                        player.onPlayWithOtherDisabled();
                    }
                }
            }
        });
    }

    public void showLoginState() {
        // The logout entry is visible only while a user is logged in; the presenter calls this
        // again after logging out.
        if (UserManager.getInstance().isLogin()) {
            binding.logoutText.setVisibility(View.VISIBLE);
        } else {
            binding.logoutText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateFailure(IflyException e) {
    }

    @Override
    public void onUpdateSuccess(UpdateMsg updateMsg) {
        // The status text is refreshed before the presenter decides between a toast and an update
        // dialog.
        fillUpdateMsg();
        presenter.handleUpdateResult(updateMsg);
    }

    /**
     * Shows "no new version" when there is no message, when the type is 1, or when the offered
     * version code is not above the installed one. For example, an offered 120 against an
     * installed 120 counts as no update. Only a strictly higher code shows the version name and
     * updateFlag.
     */
    public void fillUpdateMsg() {
        if (UpdateCache.updateMsg == null || 1 == UpdateCache.updateMsg.getUpdateType()) {
            binding.checkUpdateNotification.setText(getString(R.string.update_no_new_version));
            binding.checkUpdateNotification.setVisibility(View.VISIBLE);
            binding.updateFlag.setVisibility(View.GONE);
        } else {
            if (UpdateCache.updateMsg.getUpdateVersionCode() <= IflyHelper.getVersionCode()) {
                binding.checkUpdateNotification.setText(getString(R.string.update_no_new_version));
                binding.checkUpdateNotification.setVisibility(View.VISIBLE);
                binding.updateFlag.setVisibility(View.GONE);
            } else {
                binding.checkUpdateNotification.setText(UpdateCache.updateMsg.getUpdateVersion());
                binding.checkUpdateNotification.setVisibility(View.VISIBLE);
                binding.updateFlag.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the items from menu_message before the base class handles the menu.
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
