package com.iflytek.lab.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class Dispatch {

    private static volatile Dispatch instance;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private Dispatch() {
    }

    public static Dispatch getInstance() {
        if (instance == null) {
            synchronized (Dispatch.class) {
                if (instance == null) {
                    instance = new Dispatch();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the task to the main thread's queue, also when called on the main thread.
     */
    public void postByUIThread(Runnable task) {
        uiHandler.post(task);
    }

    public void postDelayedByUIThread(Runnable task, long delayMillis) {
        uiHandler.postDelayed(task, delayMillis);
    }

    /**
     * Runs the task at once on the main thread, or posts it there from another thread.
     */
    public void runOnUIThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            uiHandler.post(task);
        }
    }
}
