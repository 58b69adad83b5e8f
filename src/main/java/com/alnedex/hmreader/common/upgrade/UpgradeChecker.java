/*
 * Runs one update check. When the answer is a forced update to a newer version, it shows the
 * forced update dialog on a live activity. In every case it then tells the optional listener the
 * outcome.
 */
package com.alnedex.hmreader.common.upgrade;

import android.app.Activity;
import android.content.Context;

import com.alnedex.hmreader.app.biz.common.callback.UpdateCallback;
import com.alnedex.hmreader.app.biz.update.UpdateManager;
import com.alnedex.hmreader.app.biz.update.checker.UpdateChecker;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.upgrade.UpgradeManager;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;

/**
 * 启动时的升级检查：向服务器询问新版本，强制更新（类型 4）且版本更高时弹出不可取消的更新框，
 * 然后报告结果。
 */
public class UpgradeChecker {

    private static final int TYPE_FORCED = 4;

    public static void check(final Context context, final UpgradeManager.UpgradeListener listener) {
        new UpdateChecker(new UpdateCallback() {
            @Override
            public void onUpdateSuccess(UpdateMsg updateMsg) {
                // All three must hold: type 4, a higher version code (e.g. server 120 against
                // installed 118), and an Activity that is not finishing. Otherwise only the
                // listener hears of it.
                if (updateMsg.getUpdateType() == TYPE_FORCED
                        && updateMsg.getUpdateVersionCode() > IflyHelper.getVersionCode()
                        && context instanceof Activity && !((Activity) context).isFinishing()) {
                    UpdateManager.getInstance().showForcedUpdateDialog(context, updateMsg);
                }
                if (listener != null) {
                    // On success the listener gets 0 and the answer's update type; on failure it
                    // gets 1 and type 0.
                    listener.onResult(0, updateMsg.getUpdateType(), 0);
                }
            }

            @Override
            public void onUpdateFailure(IflyException e) {
                if (listener != null) {
                    listener.onResult(1, 0, 0);
                }
            }
        }).check();
    }
}
