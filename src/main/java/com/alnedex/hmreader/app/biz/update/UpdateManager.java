package com.alnedex.hmreader.app.biz.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;

/**
 * The update dialogs, normal and forced, and the notice shown before a download over mobile data.
 */
public class UpdateManager {

    private static final UpdateManager INSTANCE = new UpdateManager();

    /** Set when the user accepted downloads over mobile data; kept for this process. */
    private boolean flowConfirmed;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The forced update can't be cancelled: the dialog comes back after each button until its
     * activity finishes, so the old version is not used past it. "退出" closes the app's screens.
     */
    public void showForcedUpdateDialog(final Context context, final UpdateMsg updateMsg) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(R.string.update_dialog_title);
        dialog.setMessage(context.getString(R.string.update_forced_message, updateMsg.getUpdateVersion()));
        dialog.setCancelable(false);
        dialog.setLeftButton(R.string.update_exit, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof Activity) {
                    ActivityCompat.finishAffinity((Activity) context);
                }
            }
        });
        dialog.setRightButton(R.string.update_now, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDownload(context, updateMsg);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }
        });
        dialog.show();
    }

    public void showUpdateDialog(final Context context, final UpdateMsg updateMsg, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(R.string.update_dialog_title);
        dialog.setMessage(context.getString(R.string.update_message, updateMsg.getUpdateVersion()));
        dialog.setLeftButton(R.string.update_later);
        dialog.setRightButton(R.string.update_now, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDownload(context, updateMsg);
            }
        });
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }

    /**
     * True when the mobile-data notice is shown instead of the download: on mobile data, until
     * the user has confirmed it once. After confirming, the next download goes ahead.
     */
    public boolean isShowFlowDialog(Context context) {
        if (flowConfirmed || !IflyHelper.isMobileConnect(context)) {
            return false;
        }
        new AlertDialog(context)
                .setMessage(R.string.update_flow_tip)
                .setLeftButton(R.string.update_flow_cancel)
                .setRightButton(R.string.update_flow_confirm, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flowConfirmed = true;
                    }
                })
                .show();
        return true;
    }

    /** Opens the new package's address in the system's handler (browser or downloader). */
    private void openDownload(Context context, UpdateMsg updateMsg) {
        String url = updateMsg.getDownloadUrl();
        if (StringUtils.isBlank(url)) {
            HMToast.show(context, R.string.update_download_failed);
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            HMToast.show(context, R.string.update_download_failed);
        }
    }
}
