/*
 * Shows the app's About screen: a version and channel line, update status, contact rows and
 * agreement links. Which contact and feedback rows are visible depends on the build variant that
 * VersionInfo reports. The view fields are bound by the AboutActivity_ subclass, which then calls
 * setView, so setView and every click handler rely on that binding having run first. Update state
 * is shared through the static UpdateCache.updateMsg: fillUpdateMsg renders it, and clickUpdate
 * either acts on it or starts an UpdateChecker. check drops messages of update type 1, or whose
 * version code is not above the installed one, before it shows a forced dialog (type 4) or an
 * ordinary one.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.VersionInfo;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.RightDeclareActivity;
import com.alnedex.hmreader.app.biz.common.callback.UpdateCallback;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.update.checker.UpdateChecker;
import com.alnedex.hmreader.app.biz.update.UpdateManager;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.UpdateCache;

public class AboutActivity extends HMBaseActivity implements UpdateCallback {

    /**
     * The view fields are package-visible and start out null. AboutActivity_.onViewChanged assigns
     * them from the layout, so touching them before that point throws a NullPointerException.
     */
    TextView versionText;

    TextView updateMsgText;

    TextView updateFlag;

    TextView contactInfo;

    TextView contactPhone;

    LinearLayout checkUpdateView;

    RelativeLayout contactQqLayout;

    RelativeLayout contactPhoneLayout;

    RelativeLayout contactWechatLayout;

    View divider1;

    View divider2;

    View divider3;

    RelativeLayout feedbackLayout;


    /**
     * Launches AboutActivity_ rather than this class, because only the subclass binds the views.
     * The message travels as a Serializable or Parcelable extra under the key "updateMsg".
     */
    public static void start(Activity activity, UpdateMsg updateMsg) {
        Intent intent = new Intent(activity, AboutActivity_.class);
        intent.putExtra("updateMsg", updateMsg);
        activity.startActivity(intent);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity_.class));
    }

    /**
     * Runs once the views are bound. The version line is R.string.about_version_code formatted
     * with the version name and the channel text. The update status is filled only when a cached
     * message exists; otherwise the layout's own text stays. The flavor tests are checked in
     * order, so a build that matches more than one takes the first branch.
     */
    public void setView() {
        String versionName = IflyHelper.getVersionName();
        //供应商
        IflyHelper.getChannelId(this);
        String cha = IflyHelper.getChannelIdText(this);
        versionText.setText(getString(R.string.about_version_code, versionName, cha));
        if (UpdateCache.updateMsg != null)
            fillUpdateMsg();

        if (VersionInfo.isTssq()) {
            applyTssqFlavor();
        } else if(VersionInfo.isMfxsdq()){
            applyMfxsdqFlavor();
        } else if(VersionInfo.isMfxsydq()) {
            applyMfxsydqFlavor();
        }else {
            applyDefaultFlavor();
        }

        // These ids differ from the tv_ ids handled in bindAgreementLinks, so both pairs of views
        // open the same agreement pages.
        TextView userAgreement = (TextView) findViewById(R.id.user_agreement);
        TextView privacyAgreement = (TextView) findViewById(R.id.privacy_agreement);
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                RightDeclareActivity.showUserAgreement(AboutActivity.this, getLogBundle());
            }
        });
        privacyAgreement.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                RightDeclareActivity.showPrivacyRights(AboutActivity.this, getLogBundle());
            }
        });
        bindAgreementLinks();
    }

    /**
     * Each contact row is shown or hidden together with its divider, so no stray line is left
     * behind. For example, a configured QQ of "12345" shows the row with that text, while a blank
     * value hides both the row and divider1.
     */
    private void applyDefaultFlavor() {
        feedbackLayout.setVisibility(View.GONE);

        String qqNumber = ConfigManager.getContactQq(this);
        if (StringUtils.isNotBlank(qqNumber)) {
            contactQqLayout.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            contactInfo.setText(qqNumber);
        } else {
            contactQqLayout.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }

        String phoneNumber = ConfigManager.getContactPhone(this);
        if (StringUtils.isNotBlank(phoneNumber)) {
            contactPhoneLayout.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            contactPhone.setText(phoneNumber);
        } else {
            contactPhoneLayout.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }
    }

    /**
     * The QQ row is made visible here, but contactInfo is never given text, so the row keeps the
     * layout's text; copyQQ copies that text.
     */
    private void applyTssqFlavor() {
        feedbackLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                FeedBackActivity.start(AboutActivity.this, false);
            }
        });

        //并且显示QQ
        contactQqLayout.setVisibility(View.VISIBLE);
        divider1.setVisibility(View.VISIBLE);
        divider3.setVisibility(View.VISIBLE);

        //不显示电话/微信
        contactPhoneLayout.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        contactWechatLayout.setVisibility(View.GONE);
    }

    /**
     * Hides every optional row. divider3 is not touched, so it keeps whatever visibility the
     * layout gives it.
     */
    private void applyMfxsdqFlavor() {
        feedbackLayout.setVisibility(View.GONE);
        contactQqLayout.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        contactPhoneLayout.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        contactWechatLayout.setVisibility(View.GONE);
    }

    /**
     * Same feedback entry as applyTssqFlavor, but with no contact rows at all.
     */
    private void applyMfxsydqFlavor() {
        feedbackLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                FeedBackActivity.start(AboutActivity.this, false);
            }
        });

        //不显示QQ
        contactQqLayout.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);

        //不显示电话/微信
        contactPhoneLayout.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        contactWechatLayout.setVisibility(View.GONE);
    }

    /**
     * Formats the app name into the three agreement labels and wires each label to the matching
     * RightDeclareActivity page, passing along the base class's log bundle.
     */
    private void bindAgreementLinks() {
        String appName = getString(R.string.app_name);
        TextView userAgreement = (TextView) findViewById(R.id.tv_user_agreement);
        userAgreement.setText(getString(R.string.about_user_agreement, appName));
        TextView privacyAgreement = (TextView) findViewById(R.id.tv_privacy_agreement);
        privacyAgreement.setText(getString(R.string.about_privacy_agreement, appName));
        TextView payAgreement = (TextView) findViewById(R.id.tv_pay_agreement);
        payAgreement.setText(getString(R.string.about_pay_agreement, appName));

        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                RightDeclareActivity.showUserAgreement(AboutActivity.this, getLogBundle());
            }
        });

        privacyAgreement.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                RightDeclareActivity.showPrivacyRights(AboutActivity.this, getLogBundle());
            }
        });

        payAgreement.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                RightDeclareActivity.showPayAgreement(AboutActivity.this, getLogBundle());
            }
        });
    }

    /**
     * Reached through the long-press listener on the logo. It writes device info only while
     * logging is enabled.
     */
    public void onClickLogo() {
        if (Logging.isEnabled()) {
            Logging.d("dev_user", "deviceInfo" + IflyHelper.getDeviceInfo(this));
        }
    }

    /**
     * A cached message is reused without touching the network. Otherwise a checker is built with
     * this activity, which implements UpdateCallback.
     */
    public void clickUpdate() {
        if (UpdateCache.updateMsg != null) {
            check(UpdateCache.updateMsg);
        } else if (UpdateCache.updateMsg == null) {
            new UpdateChecker(this).check();
        }
    }

    /**
     * Worked example: a cached version code of 120 against an installed 118 shows the cached
     * version name and the update flag. A code of 118 or lower, update type 1, or no cached
     * message shows the no-new-version text and hides the flag.
     */
    public void fillUpdateMsg() {
        if ((UpdateCache.updateMsg != null) && (1 != UpdateCache.updateMsg.getUpdateType())) {
            if (UpdateCache.updateMsg.getUpdateVersionCode() <= IflyHelper.getVersionCode()) {
                updateMsgText.setText(getString(R.string.update_no_new_version));
                updateFlag.setVisibility(View.GONE);
            } else {
                updateMsgText.setText(UpdateCache.updateMsg.getUpdateVersion());
                updateFlag.setVisibility(View.VISIBLE);
            }
        } else {
            updateMsgText.setText(getString(R.string.update_no_new_version));
            updateFlag.setVisibility(View.GONE);
        }
    }

    /**
     * A null message is ignored silently. The order of the checks matters: type 1 and version
     * codes that are not newer both end in a toast before type 4 is considered. For example, type
     * 4 with code 200 against an installed 150 opens the forced dialog, and any other type opens
     * the normal dialog with a null third argument.
     */
    public void check(UpdateMsg update) {
        if (update != null) {
            if (1 == update.getUpdateType()) {
                showToast("" + getString(R.string.update_no_new_version));
                return;
            }
            if (update.getUpdateVersionCode() <= IflyHelper.getVersionCode()) {
                showToast("" + getString(R.string.update_no_new_version));
                return;
            }
            if (4 == update.getUpdateType()) {
                UpdateManager.getInstance().showForcedUpdateDialog(context, update);
            } else {
                UpdateManager.getInstance().showUpdateDialog(context, update, null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onUpdateSuccess(UpdateMsg update) {
        // The label is refreshed from UpdateCache.updateMsg, while the dialog decision uses the
        // message passed in.
        fillUpdateMsg();
        check(update);
    }

    @Override
    public void onUpdateFailure(IflyException e) {

    }

    @Override
    protected String getStatisticsPageName() {
        // Fixed page name handed to HMBaseActivity's statistics hook.
        return "PAGE_ABOUT";
    }

    public void clickCopyQQ() {
        // Does nothing when the contact_qq resource is empty. When ispersonqq reads "false"
        // (case-insensitive), the number is copied. Otherwise the app tries to join a group with
        // the configured key, or the built-in key when the configured one is empty. If the join
        // call returns false, it falls back to copying.
        if (!"".equals(getString(R.string.contact_qq))) {
            if ("false".equalsIgnoreCase(getString(R.string.ispersonqq))) {
                copyQQ();
            } else {
                //优先使用配置的key，为空时使用内置的key
                String qq = ConfigManager.getQqGroupKey(this);
                if (!IflyHelper.joinQQGroup(this, StringUtils.isEmpty(qq) ? getString(R.string.join_qq_group_key) : qq)) {
                    copyQQ();
                }
            }
        }
    }

    public void clickCallContact() {
        // ACTION_DIAL opens the dialer pre-filled with "tel:" plus the displayed number, without
        // placing the call. Any failure, such as there being no dialer, is reported under
        // "error.about" instead of crashing.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + contactPhone.getText().toString());
            intent.setData(data);
            startActivity(intent);
        } catch (Throwable throwable) {
            ExceptionHandler.report("error.about", new Exception("关于界面,调起打电话功能异常", throwable));
        }
    }

    public void clickWechatContact() {
        try {
            // Copies the app name to the clipboard and opens the messaging app's launcher screen
            // only if that package is installed. The toast is shown either way.
            showToast(getString(R.string.show_toast_contact_wechat));
            IflyHelper.copyText(this, getString(R.string.app_name));
            if (IflyHelper.isInstalled(this, "com.tencent.mm"))
                IflyHelper.openOtherApp(this, "com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        } catch (Throwable throwable) {
        }
    }

    public void copyQQ() {
        // Copies whatever contactInfo currently displays, which may be layout text rather than a
        // configured number.
        IflyHelper.copyText(this, contactInfo.getText().toString());
        showToast(R.string.copy_contact_qq);
    }

    public void onClickRightDeclare() {
        RightDeclareActivity.show(this, getLogBundle());
    }
}
