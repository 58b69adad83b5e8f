package com.iflytek.lab.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a click coming within the interval after the last accepted one.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long DEFAULT_INTERVAL = 500;

    private final long interval;
    private long lastClickTime;

    public NoDoubleClickListener() {
        this(DEFAULT_INTERVAL);
    }

    public NoDoubleClickListener(long intervalMillis) {
        this.interval = intervalMillis;
    }

    public abstract void onNoDoubleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= interval) {
            lastClickTime = now;
            onNoDoubleClick(v);
        } else {
            onIgnoreClick(v);
        }
    }

    /** A click that came too soon after the last one; nothing by default. */
    protected void onIgnoreClick(View v) {
    }
}
