/*
 * Turns the dialog's Integer stream into two abstract callbacks, and ignores subscription, errors
 * and completion, so subclasses override only onLeft and onRight.
 */
package com.iflytek.lab.util.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of an RxAlertDialog: told which button was pressed.
 */
public abstract class RxAlertDialogObserver implements Observer<Integer> {

    public abstract void onLeft();

    public abstract void onRight();

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Integer button) {
        // Any other value, including null, calls neither callback, and the null check avoids
        // unboxing a null Integer.
        if (button != null && button == RxAlertDialog.BUTTON_LEFT) {
            onLeft();
        } else if (button != null && button == RxAlertDialog.BUTTON_RIGHT) {
            onRight();
        }
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
