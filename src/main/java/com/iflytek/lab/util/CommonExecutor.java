package com.iflytek.lab.util;

import com.iflytek.lab.handler.Dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background threads for short tasks: a shared pool, and one single thread for tasks that must
 * run in order.
 */
public class CommonExecutor {

    /** A task that returns a value. */
    public interface ReturnTask {
        Object run() throws Exception;

        String getTaskName();
    }

    /** Told on the main thread how a ReturnTask ended. */
    public interface OnExecuteCompleteListener2 {
        void onExecuteComplete(boolean success, Object result, Throwable throwable);
    }

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new NamedFactory("common-executor"));
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor(new NamedFactory("common-executor-single"));

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    /**
     * Runs the task on the one ordered thread, after the tasks given before it.
     */
    public static void executeSingle(Runnable task) {
        SINGLE.execute(task);
    }

    /**
     * Runs the task in the background and hands its result, or its error, to the listener on the
     * main thread.
     */
    public static void execute(final ReturnTask task, final OnExecuteCompleteListener2 listener) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Throwable error = null;
                try {
                    result = task.run();
                } catch (Throwable t) {
                    Logging.e("CommonExecutor", "task " + task.getTaskName() + " failed", t);
                    error = t;
                }
                final boolean success = error == null;
                final Object finalResult = result;
                final Throwable finalError = error;
                if (listener != null) {
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onExecuteComplete(success, finalResult, finalError);
                        }
                    });
                }
            }
        });
    }

    private static class NamedFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
