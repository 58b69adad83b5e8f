package com.iflytek.lab.handler;

import io.reactivex.disposables.Disposable;

/**
 * Handle of a running call: cancel() stops it, and a cancelled call reports no result.
 */
public class CallHandler {

    private final Disposable disposable;
    private volatile boolean canceled;

    public CallHandler() {
        this(null);
    }

    public CallHandler(Disposable disposable) {
        this.disposable = disposable;
    }

    public void cancel() {
        canceled = true;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }
}
