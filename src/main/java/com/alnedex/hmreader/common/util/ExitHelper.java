/*
 * Double-back-to-exit. The first back-key release shows a toast and records the time; a second
 * release within 1500 ms dismisses the dialog and ends the process with System.exit(0).
 */
package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.view.KeyEvent;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.lib_service.R;

public class ExitHelper {

    private static long lastBackPressTime;

    public static void handleBackPressed(int keyCode, KeyEvent event, AlertDialog alertDialog, Context context) {
        // Only ACTION_UP is counted, so each press registers once rather than on both key-down and
        // key-up.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            if(now - lastBackPressTime < 1500) {
                lastBackPressTime = 0;
                alertDialog.dismiss();
                System.exit(0);
            } else {
                HMToast.show(context, context.getString(R.string.exit_tip));
                lastBackPressTime = now;
            }
        }
    }
}
