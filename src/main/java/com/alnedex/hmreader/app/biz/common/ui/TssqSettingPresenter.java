/*
 * Presenter for the settings screen, attached to the activity in its constructor and reaching it
 * through getView. checkUpdate reuses a cached UpdateMsg when one exists, and otherwise starts an
 * UpdateChecker given the activity. handleUpdateResult shows a no-new-version toast for type 1 or
 * for a version code that is not above the installed one. Otherwise it opens a forced update
 * dialog for type 4 and a regular update dialog for any other type. The feedback, about, and
 * logout actions open screens or dialogs from the activity.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.Intent;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.update.UpdateManager;
import com.alnedex.hmreader.app.biz.update.checker.UpdateChecker;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.common.util.UpdateCache;

public class TssqSettingPresenter extends BasePresenter<TssqSettingActivity> {

    public TssqSettingPresenter(TssqSettingActivity view) {
        attachView(view);
    }

    /**
     * 检查更新
     */

    public void checkUpdate() {
        // With a cached message the result is shown at once, without running a new check.
        if (UpdateCache.updateMsg != null) {
            handleUpdateResult(UpdateCache.updateMsg);
        } else {
            // The checker gets the activity, which implements UpdateCallback and passes successful
            // results back to handleUpdateResult.
            UpdateChecker updateChecker = new UpdateChecker(getView());
            updateChecker.check();
        }
    }

    public void handleUpdateResult(UpdateMsg updateMsg) {
        // A null message shows nothing. For example, type 4 with code 130 against an installed 120
        // opens the forced dialog, and type 2 with 120 against 120 gives the toast.
        if (updateMsg != null) {
            if (1 == updateMsg.getUpdateType()) {
                getView().showToast("" + getView().getString(R.string.update_no_new_version));
            } else if (updateMsg.getUpdateVersionCode() <= IflyHelper.getVersionCode()) {
                getView().showToast("" + getView().getString(R.string.update_no_new_version));
            } else {
                if (4 == updateMsg.getUpdateType()) {
                    UpdateManager.getInstance().showForcedUpdateDialog(getView(), updateMsg);
                } else {
                    UpdateManager.getInstance().showUpdateDialog(getView(), updateMsg, null);
                }
            }
        }
    }

    /**
     * 意见反馈
     */
    public void openFeedback() {
        FeedBackActivity.start(getView(), false);
    }

    /**
     * 关于
     */
    public void openAbout() {
        Intent intent = new Intent(getView(), TssqAboutActivity.class);
        getView().startActivity(intent);
    }

    /**
     * The user must confirm before logging out. Cancel only closes the prompt.
     */
    public void confirmLogout() {
        new AlertDialog(getView())
                .setMessage(R.string.exit_login_confirm)
                .setLeftButton("取消")
                .setRightButton("确定", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the current user's stored info, then refreshes the screen: the
                        // inherited updateUser runs, showLoginState hides the logout entry, and a
                        // success toast appears.
                        User user = UserManager.getInstance().getUser();
                        UserManager.getInstance().deleteUserInfo(user);
                        getView().updateUser();
                        getView().showLoginState();
                        getView().showToast(R.string.exit_login_success);
                    }
                })
                .show();
    }

}
