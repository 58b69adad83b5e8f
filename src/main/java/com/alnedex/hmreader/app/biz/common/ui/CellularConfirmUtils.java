/*
 * Asks the user, through a two-button dialog, whether to continue over mobile data, and reports
 * the answer through a one-method callback. The overload that takes a title resource resolves the
 * string and then calls the String overload. The static cellularConfirmed flag is shared by all
 * calls. Once the user picks continue, later calls answer true at once without a dialog. This flag
 * is separate from the private one in CellularDialogUtils.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;

public class CellularConfirmUtils {

    /**
     * Only the continue button sets this to true, and nothing in this class resets it, so one
     * confirmation covers every later call.
     */
    public static boolean cellularConfirmed = false;

    public interface CellularConfirmCallback {
        void onResult(boolean canContinue);
    }

    public static void confirmCellular(Context context, @StringRes int title, String message, CellularConfirmCallback callbackListener) {
        confirmCellular(context, context.getString(title), message, callbackListener);
    }

    public static void confirmCellular(Context context, String title, String message, CellularConfirmCallback callbackListener) {
        // With a null context or callback the method returns without calling back, so the caller
        // gets no result at all.
        if (context == null || callbackListener == null) {
            return;
        }
        // Answers true without asking when the user has already confirmed, when Wi-Fi is up, or
        // when there is no connection at all.
        if (cellularConfirmed || IflyHelper.isWifiConnect(context) || !IflyHelper.isConnectNetwork(context)) {
            callbackListener.onResult(true);
            return;
        }
        // If the device is connected but neither over Wi-Fi nor over mobile data, no dialog is
        // shown and the callback is never invoked.
        if (IflyHelper.isMobileConnect(context)) {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            final CellularConfirmCallback callback = callbackListener;
            // A one-element array lets the anonymous listeners change a flag that they capture. If
            // a dismissal follows the cancel click, this flag keeps false from being reported a
            // second time.
            final boolean[] mClickButton = new boolean[1];
            mClickButton[0] = false;

            dialog.setLeftButton(R.string.cancel, new AlertDialog.OnClickListener() {

                        @Override
                        public void onClick(View dialogButton) {
                            mClickButton[0] = true;
                            callback.onResult(false);
                        }

                    }
            );
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismissal without any button click, such as the back key, reports false.
                    // After continue, cellularConfirmed is already true, so this adds nothing.
                    if (!cellularConfirmed && !mClickButton[0]) {
                        callback.onResult(false);
                    }
                }
            });
            dialog.setRightButton(R.string.play_audio_under_cellular_continue, new AlertDialog.OnClickListener() {

                @Override
                public void onClick(View dialogButton) {
                    cellularConfirmed = true;
                    callback.onResult(true);
                }

            });
            // The cast requires an Activity context; any other context throws ClassCastException.
            // If the activity is finishing, the dialog is not shown and the callback never fires.
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

}
