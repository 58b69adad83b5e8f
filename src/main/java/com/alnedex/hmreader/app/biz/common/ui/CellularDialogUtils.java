/*
 * Reactive form of the mobile-data confirmation. It returns an Observable that, on subscription,
 * either hands true to the emitter at once or shows a cancel/continue dialog whose answer is
 * emitted. Both subscription and observation happen on the Android main thread, as the dialog
 * needs. The private cellularConfirmed flag remembers a continue choice across all later
 * subscriptions. isCellularNetwork tells the caller whether a prompt would appear. For example,
 * with the flag unset, Wi-Fi off, and a mobile connection up, it returns true.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CellularDialogUtils {

    /**
     * Set only by the continue button of a dialog built here, and never cleared in this class.
     */
    private static boolean cellularConfirmed = false;

    public static boolean isCellularNetwork(Context context) {
        // True exactly when a subscription would show the dialog rather than emit true at once.
        return !cellularConfirmed && !IflyHelper.isWifiConnect(context) && IflyHelper.isConnectNetwork(context) && IflyHelper.isMobileConnect(context);
    }

    /**
     * The resource ids are resolved when this method is called, not when the Observable is
     * subscribed.
     */
    public static Observable<Boolean> showCellularConfirm(Context context, @StringRes int titleResId, @StringRes int messageResId) {
        String title = context.getString(titleResId);
        String message = context.getString(messageResId);
        return createCellularConfirm(context, title, message);
    }

    public static Observable<Boolean> createCellularConfirm(Context context, String title, String message) {
        // Observable.create defers all work until subscription, so each subscriber checks the
        // network again and may get its own dialog.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                // The same shortcut as CellularConfirmUtils: already confirmed, on Wi-Fi, or
                // offline means true without asking.
                if (cellularConfirmed || IflyHelper.isWifiConnect(context) || !IflyHelper.isConnectNetwork(context)) {
                    RxUtils.onNextAndComplete(emitter, true);
                    return;
                }
                // connected, but neither over Wi-Fi nor over mobile data: nothing is emitted
                if (!IflyHelper.isMobileConnect(context)) {
                    return;
                }
                AlertDialog dialog = new AlertDialog(context);
                dialog.setTitle(title);
                dialog.setMessage(message);
                // Records a cancel click so that the dismiss listener does not emit false a second
                // time.
                final boolean[] mClickButton = new boolean[1];
                mClickButton[0] = false;
                dialog.setLeftButton(R.string.cancel, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View dialogButton) {
                        mClickButton[0] = true;
                        RxUtils.onNextAndComplete(emitter, false);
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A dismissal without either button emits false. After continue, the flag
                        // is already set, so nothing more is emitted.
                        if (!cellularConfirmed && !mClickButton[0]) {

                            RxUtils.onNextAndComplete(emitter, false);
                        }
                    }
                });
                dialog.setRightButton(R.string.play_audio_under_cellular_continue, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View dialogButton) {

                        // Setting the flag first means that later subscriptions skip the dialog
                        // entirely.
                        cellularConfirmed = true;

                        RxUtils.onNextAndComplete(emitter, true);
                    }
                });
                // The cast requires an Activity context. When the activity is finishing, nothing
                // is shown and the Observable never emits.
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

}
