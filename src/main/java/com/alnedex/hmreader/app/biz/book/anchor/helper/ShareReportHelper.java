/*
 * Shows the server's share report in a dialog with cancel and share-again buttons, and passes a
 * share-again press to the caller's callback.
 */
package com.alnedex.hmreader.app.biz.book.anchor.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alnedex.hmreader.R;
import com.iflytek.lab.dialog.AlertDialog;

/**
 * 分享声音后显示服务器给的加速报告，可再次分享
 */
public class ShareReportHelper {

    public interface ShareReportCallback {
        void onShareAgain();
    }

    /** Nothing shows without a context that can hold a dialog. */
    public static void showShareReport(Context context, String shareReport, final ShareReportCallback callback) {
        // A finishing activity is skipped so the dialog is not shown on a window that is closing.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // A null report shows an empty message instead of failing.
        new AlertDialog(context)
                .setMessageNoTitle(shareReport == null ? "" : shareReport)
                .setLeftButton(R.string.cancel)
                .setRightButton(R.string.share_report_again, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback is optional; without one, the share-again press triggers
                        // nothing here.
                        if (callback != null) {
                            callback.onShareAgain();
                        }
                    }
                })
                .show();
    }
}
