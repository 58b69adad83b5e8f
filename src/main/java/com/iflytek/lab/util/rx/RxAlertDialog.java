/*
 * Each subscription builds and shows a new dialog from the captured arguments, so subscribing
 * twice shows two dialogs. Button presses go to the emitter as codes, and RxAlertDialogObserver
 * turns those codes back into method calls.
 */
package com.iflytek.lab.util.rx;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.R;
import com.iflytek.lab.dialog.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * An AlertDialog as an Observable: shown on subscription, it emits the pressed button
 * (BUTTON_LEFT or BUTTON_RIGHT) and completes when it closes.
 */
public class RxAlertDialog {

    /**
     * Package-private codes that RxAlertDialogObserver compares emitted values against.
     */
    static final int BUTTON_LEFT = 0;
    static final int BUTTON_RIGHT = 1;

    /**
     * A null or empty title shows the message alone.
     */
    public static Observable<Integer> showDialog(final Context context, final String title, final String message,
                                                 final String leftText, final int leftColor,
                                                 final String rightText, final int rightColor) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                // Building and showing the dialog touches views, so subscription must run on the
                // main thread, and no scheduler is applied here.
                AlertDialog dialog = new AlertDialog(context);
                if (title == null || title.isEmpty()) {
                    dialog.setMessageNoTitle(message);
                } else {
                    dialog.setTitle(title);
                    dialog.setMessage(message);
                }
                // A press only emits and does not complete the stream, so if the dialog stays
                // open, further presses emit further values.
                dialog.setLeftButton(leftText, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        emitter.onNext(BUTTON_LEFT);
                    }
                });
                dialog.setRightButton(rightText, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        emitter.onNext(BUTTON_RIGHT);
                    }
                });
                ((TextView) dialog.findViewById(R.id.lib_alert_left)).setTextColor(leftColor);
                ((TextView) dialog.findViewById(R.id.lib_alert_right)).setTextColor(rightColor);
                // Dismissal, whatever causes it, ends the stream with onComplete and never with
                // onError, even when no button was pressed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        emitter.onComplete();
                    }
                });
                dialog.show();
            }
        });
    }
}
