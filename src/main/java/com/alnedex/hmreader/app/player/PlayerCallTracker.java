/*
 * Keeps a process-wide, size-bounded log of recent engine calls, each stamped with the time it was
 * noted, for reporting with a crash. Both methods lock the single instance, so calls can be
 * tracked and read from any thread.
 */
package com.alnedex.hmreader.app.player;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/**
 * 记录最近对合成引擎的调用，合成引擎崩溃时随崩溃日志上报
 */
public class PlayerCallTracker {

    private static final int MAX_CALLS = 20;
    private static final PlayerCallTracker INSTANCE = new PlayerCallTracker();

    private final Deque<String> calls = new ArrayDeque<>();

    public static PlayerCallTracker getInstance() {
        return INSTANCE;
    }

    /** Notes a call to the engine, keeping the last MAX_CALLS. */
    public synchronized void track(String call) {
        // At 20 entries the oldest is dropped first, so after the 21st call the log holds calls 2
        // through 21.
        if (calls.size() >= MAX_CALLS) {
            calls.removeFirst();
        }
        calls.addLast(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + call);
    }

    /** The calls noted, oldest first, one a line. */
    public synchronized String getCallStack() {
        StringBuilder builder = new StringBuilder();
        for (String call : calls) {
            builder.append(call).append('\n');
        }
        return builder.toString();
    }
}
