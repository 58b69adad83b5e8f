/*
 * Keeps one sleep-timer mode for read-aloud playback and, for minute timers, a countdown on the
 * main looper. A minute timer stores its deadline on the uptime clock and posts tick. tick
 * broadcasts the remaining milliseconds and reposts itself until the deadline passes, then stops
 * the player service and broadcasts 0. Each start first cancels the previous timer, so only one
 * countdown runs; end-of-chapter only records the mode.
 */
package com.alnedex.hmreader.common.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 听书的定时关闭：播完本章，或 10/20/40/90 分钟后停止播放。倒计时每秒以广播
 * "com.iflytek.ggread.action.TIME_PLAYER"（"playTime" 为剩余毫秒）告知。
 */
public class PlayTimerManager {

    public static final String ACTION_TIME_PLAYER = "com.iflytek.ggread.action.TIME_PLAYER";

    private static final int OFF = 0;
    private static final int END_OF_CHAPTER = -1;

    private static final PlayTimerManager INSTANCE = new PlayTimerManager();

    /**
     * Main-looper handler, so ticks and the player stop run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** OFF, END_OF_CHAPTER or the minutes set. */
    private int mode = OFF;
    /**
     * Deadline on SystemClock.uptimeMillis, meaningful while mode is a minute count.
     */
    private long endTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - android.os.SystemClock.uptimeMillis();
            if (left <= 0) {
                cancelTimer();
                PlayerService player = HMApp.getPlayer();
                if (player != null) {
                    player.stop();
                }
                // Mode is already OFF by the time listeners get the final 0.
                sendTime(0);
                return;
            }
            sendTime(left);
            // The last wait is cut to what is left: with 400 ms left, the next tick comes after
            // 400 ms, not 1000.
            handler.postDelayed(this, Math.min(1000, left));
        }
    };

    public static PlayTimerManager getInstance() {
        return INSTANCE;
    }

    public boolean isTimerOff() {
        return mode == OFF;
    }

    public boolean isEndOfChapter() {
        return mode == END_OF_CHAPTER;
    }

    public boolean isTimer10() {
        return mode == 10;
    }

    public boolean isTimer20() {
        return mode == 20;
    }

    public boolean isTimer40() {
        return mode == 40;
    }

    public boolean isTimer90() {
        return mode == 90;
    }

    /** Stops with the end of the chapter being read. */
    public void startEndOfChapter() {
        cancelTimer();
        mode = END_OF_CHAPTER;
    }

    public void startTimer10() {
        startTimer(10);
    }

    public void startTimer20() {
        startTimer(20);
    }

    public void startTimer40() {
        startTimer(40);
    }

    public void startTimer90() {
        startTimer(90);
    }

    private void startTimer(int minutes) {
        cancelTimer();
        mode = minutes;
        // Example: 90 minutes is 90 * 60 * 1000 = 5,400,000 ms, which still fits the int sent as
        // playTime.
        endTime = android.os.SystemClock.uptimeMillis() + minutes * 60 * 1000L;
        // post rather than postDelayed, so the first broadcast goes out at once.
        handler.post(tick);
    }

    /** Clears a countdown whose time has passed. */
    public void check() {
        // mode > 0 leaves OFF (0) and END_OF_CHAPTER (-1) untouched.
        if (mode > 0 && android.os.SystemClock.uptimeMillis() >= endTime) {
            cancelTimer();
        }
    }

    public void cancelTimer() {
        handler.removeCallbacks(tick);
        mode = OFF;
    }

    private void sendTime(long left) {
        Intent intent = new Intent(ACTION_TIME_PLAYER);
        intent.putExtra("playTime", (int) left);
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
    }
}
