/*
 * Runs the settings screen: account row, update badge, cache size and clearing, debug entries and
 * the account-switch flow. Apart from notificationArrow, the view fields are read but never
 * assigned here, and start launches SettingActivity_ rather than this class. setView fills the
 * views and starts an update check when UpdateCache holds no message. The check reports through
 * onUpdateSuccess, which redraws the badge. setView also measures the cache on a background
 * executor. Login and account switching go through UserManager; a successful switch posts a
 * LoginEvent and may show a read-preferences screen once per user id.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.event.LoginEvent;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.common.AppPrefs;
import com.alnedex.hmreader.app.biz.common.callback.UpdateCallback;
import com.alnedex.hmreader.app.biz.book.reading.task.CacheClearTask;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.oppact.helper.OppActivityLauncher;
import com.alnedex.hmreader.app.biz.update.checker.UpdateChecker;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.user.readpreferences.presenter.ReadPreferencesPresenter;
import com.alnedex.hmreader.app.biz.user.readpreferences.view.ReadPreferencesView;
import com.alnedex.hmreader.app.biz.user.readpreferences.ui.ReadPreferencesActivity;
import com.alnedex.hmreader.common.debug.ui.TopDebugActivity;
import com.alnedex.hmreader.common.util.UpdateCache;

import java.util.List;

public class SettingActivity extends HMBaseActivity implements UpdateCallback {

	RelativeLayout registerLayout;

	RelativeLayout accountLayout;

	TextView phoneNumText;

	TextView bindAccountText;

	TextView accountStatusText;

	TextView versionText;

	RelativeLayout clearCacheLayout;

	TextView cacheSizeText;

	RelativeLayout aboutLayout;

	RelativeLayout changeAccountLayout;

	TextView updateBadge;

	View debugEntryView;

	View debugSwitchView;

	TextView accountDescriptionText;

	private View notificationArrow;

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SettingActivity_.class);
		context.startActivity(intent);
	}

	@Override
	protected String getStatisticsPageName() {
		return "PAGE_SETUP";
	}

	/**
	 * Dereferences every view field without null checks, so they must be bound before it runs. For
	 * logged-in users without forced binding, refreshLoginState overwrites the bind/register label
	 * set here with the bind label.
	 */
	public void setView() {
		notificationArrow = findViewById(R.id.notification_arrow);

		bindAccountText.setText(ConfigManager.isBindRequired() ? getString(R.string.set_bind_account) : getString(R.string.set_register));

		accountStatusText.setVisibility(View.VISIBLE);
		accountDescriptionText.setText(getString(R.string.account_description_no_vip, getString(R.string.pay_currency_name)));

		refreshLoginState();

		if (UpdateCache.updateMsg == null) {// 尚未检查更新
			// The checker reports back through this activity's UpdateCallback methods, so the
			// badge is redrawn only if the check succeeds.
			UpdateChecker checker = new UpdateChecker(this);
			checker.check();
		} else {
			fillUpdateFlag();
		}

		// 设置调试开关
		setDebugVisibility(IflyHelper.isDebug());

		// cache
		CommonExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Measured on the executor thread; only setText is posted back, because Android
				// views may be touched only on the UI thread.
				final String cacheSize = FileUtils.getCacheSize();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cacheSizeText.setText(cacheSize);
					}
				});
			}
		});
	}

	/**
	 * Reads login state fresh on each call, which is why it is run again after a login completes;
	 * user is dereferenced only when isLogin is true. Under forced binding the phone number is
	 * hidden even if one exists; otherwise it is shown when non-empty. Logged-out users see the
	 * not-logged-in text and no change-account row.
	 */
	private void refreshLoginState() {
		User user = UserManager.getInstance().getUser();
		boolean isLogin = UserManager.getInstance().isLogin();

		if (isLogin) {
			if (ConfigManager.isBindRequired()) {// 强制绑定
				phoneNumText.setVisibility(View.GONE);
			} else {
				if (!StringUtils.isEmpty(user.getPhoneNum())) {// 普通用户
					phoneNumText.setVisibility(View.VISIBLE);
					phoneNumText.setText(user.getPhoneNum());
					bindAccountText.setText(getString(R.string.set_bind_account));
				} else {
					phoneNumText.setVisibility(View.GONE);
					bindAccountText.setText(getString(R.string.set_bind_account));
				}
			}
		} else {
			phoneNumText.setVisibility(View.VISIBLE);
			phoneNumText.setText(R.string.set_not_login);
		}

		if (isLogin) {
			changeAccountLayout.setVisibility(View.VISIBLE);
		} else {
			changeAccountLayout.setVisibility(View.GONE);
		}
	}

	private void setDebugVisibility(boolean show) {
		if (show) {
			debugEntryView.setVisibility(View.VISIBLE);
			debugSwitchView.setVisibility(View.VISIBLE);
		} else {
			debugEntryView.setVisibility(View.GONE);
			debugSwitchView.setVisibility(View.GONE);
		}
	}

	public void clickDebug() {
		TopDebugActivity.start(this);
	}

	public void clickNotification() {
		UserManager.getAccountService().gotoMessageSettings(this, getLogBundle());
	}

	/**
	 * A logged-in user goes to phone binding. Otherwise the login flow runs, and only a RESULT_OK
	 * return calls OppActivityLauncher with 5 and refreshes the account row; a cancelled login
	 * leaves the screen unchanged.
	 */
	public void clickRegister() {
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().bindPhoneNo(this, null);
		} else {
			UserManager.getInstance().loginAndModifyUserInfo(this, getLogBundle(), new ActivityResultCallback() {

				@Override
				public void onActivityResult(int resultCode, Intent data) {
					if (resultCode == RESULT_OK) {
						OppActivityLauncher.launch(SettingActivity.this, 5, getStatisticsPageTitle(), data, null);
						refreshLoginState();
					}

				}
			});
		}
	}

	/**
	 * Does nothing when the reported cache size is an empty string. On success the size text is
	 * replaced by a success message instead of being measured again, and onStart does nothing.
	 */
	public void clickClear() {
		if (!"".equals(FileUtils.getCacheSize())) {// 清除缓存
			CacheClearTask clearTask = new CacheClearTask();
			clearTask.setCallback(new CacheClearTask.ClearCallback() {

				@Override
				public void onSuccess() {
					cacheSizeText.setText(getString(R.string.setting_clear_success));
					showToast(getString(R.string.clear_success));
				}

				@Override
				public void onStart() {
				}
			});
			clearTask.execute();
		}
	}

	public void clickChange() {
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("").setMessageNoTitle(getString(R.string.change_account_tip_content))
			  .setLeftButton(getString(R.string.permission_cancel), new AlertDialog.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  dialog.dismiss();
				  }
			  })
			  .setRightButton(getString(R.string.set_change_account), new AlertDialog.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  // The previous user id and the value 2 are stored before changeUser starts,
					  // so they persist even when the switch is cancelled.
					  PreferenceUtils.getInstance().putString("last_user_id", UserManager.getInstance().getUserId());
					  PreferenceUtils.getInstance().putInt("LOGIN_OR_CHANGE_ACCOUNT", 2);
					  UserManager.getInstance().changeUser(SettingActivity.this, null, new ActivityResultCallback() {

						  @Override
						  public void onActivityResult(int resultCode, Intent data) {
							  // Only a successful switch launches the follow-up activity, posts
							  // the sticky LoginEvent and checks read preferences.
							  if (resultCode == RESULT_OK) {
								  OppActivityLauncher.launch(SettingActivity.this, 5, getStatisticsPageTitle(), data, null);
								  EventBusManager.postSticky(1024, new LoginEvent(true));
								  showReadPreferencesIfNeeded();
							  }

						  }
					  });
				  }
			  }).show();
	}

	/**
	 * Shows the read-preferences picker at most once per user id. The per-user flag defaults to
	 * true and is cleared asynchronously before loading, so later switches to the same account
	 * skip it even if this load fails. The picker opens only when ListUtils.isNotEmpty is false
	 * for the loaded list. If the picker returns without RESULT_OK, the LoginEvent is posted
	 * again. Load failures are ignored.
	 */
	private void showReadPreferencesIfNeeded() {
		Logging.w("devuser", "queryReadPreferences = " + UserManager.getInstance().getUserId());
		boolean flag = AppPrefs.getInstance().getBoolean(UserManager.getInstance().getUserId(), true);
		if (flag) {
			Logging.e("devuser", "queryReadPreferences = " + UserManager.getInstance().getUserId());
			AppPrefs.getInstance().putBooleanAsync(UserManager.getInstance().getUserId(), false);
			ReadPreferencesPresenter presenter = new ReadPreferencesPresenter();
			presenter.attachView(new ReadPreferencesView() {
						 @Override
						 public void onPreferencesLoaded(List<Integer> readPreferences) {
							 if (!ListUtils.isNotEmpty(readPreferences)) {
								 ReadPreferencesActivity.startActivityForTask(SettingActivity.this, SettingActivity.this, new ActivityResultCallback() {
									 @Override
									 public void onActivityResult(int resultCode, Intent data) {
										 Logging.e("devuser", "resultCode = " + resultCode);
										 if (resultCode != RESULT_OK) {
											 EventBusManager.postSticky(1024, new LoginEvent(true));
										 }
									 }
								 }, null);
							 }
						 }

						 @Override
						 public void onPreferencesFailed() {

						 }
					 }
			);
			presenter.load();
		}
	}

	public void clickAbout() {
		AboutActivity.start(this);
	}

	/**
	 * Hides the badge when no update message is cached or its update type is 1. Otherwise the
	 * badge shows only if the offered version code exceeds the installed one: offered 120 over
	 * installed 118 shows it, and 118 over 118 hides it.
	 */
	public void fillUpdateFlag() {
		if (UpdateCache.updateMsg == null || 1 == UpdateCache.updateMsg.getUpdateType()) {// 没更新
			if (updateBadge != null) {
				updateBadge.setVisibility(View.GONE);
			}
		} else {
			if (UpdateCache.updateMsg != null && UpdateCache.updateMsg.getUpdateVersionCode() > IflyHelper.getVersionCode()) {
				updateBadge.setVisibility(View.VISIBLE);
			} else {
				updateBadge.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onUpdateSuccess(UpdateMsg updateMsg) {
		fillUpdateFlag();
	}

	@Override
	public void onUpdateFailure(IflyException e) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_message, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
