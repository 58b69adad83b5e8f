/*
 * Keeps the current HH:mm time text and the battery level and scale in static fields shared by all
 * instances. A minute-by-minute handler loop and the battery changes delivered by BatteryMonitor
 * refresh them. start posts the first tick and registers for battery changes; stop removes pending
 * ticks and unregisters, so the owner must pair the two calls. Each refresh ends by calling the
 * listener's onTimeChanged.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.reading.battery.BatteryMonitor;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 管理并更新时间和电池电量的工具类；使用时自己管理生命周期
 */

public class TimeBatteryHelper implements BatteryMonitor.BatteryListener {
    private static final String TAG = "TimeBatteryHelper";
    /**
     * SimpleDateFormat is not thread-safe, and this single instance serves updateTime,
     * onBatteryChanged and getFormattedTime.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINESE);
    private TimeHandler handler;
    private BatteryMonitor batteryMonitor;
    private TimeTickListener listener;
    /**
     * Static, so every helper overwrites the same values; a batteryLevel of 0 is treated as no
     * reading yet.
     */
    public static String lastTimeText;// 用于调用时显示的当前时间
    public static int batteryLevel = 0;// 当前的电量
    public static int batteryScale = 0;// 电量的上限

    public TimeBatteryHelper(TimeTickListener listener) {
        // The handler binds to the constructing thread's looper and holds this helper only weakly,
        // so a pending delayed message does not keep it alive.
        handler = new TimeHandler(this);
        batteryMonitor = new BatteryMonitor(HMApp.getApp());
        this.listener = listener;
    }

    public void start() {
        // Message 1 runs updateTime at once, then reschedules itself every 60 seconds.
        handler.sendEmptyMessage(1);
        if (batteryMonitor != null) {
            batteryMonitor.register(this);
        }
    }

    public void stop() {
        // Removing message 1 ends the loop, because each tick only posts the next one.
        handler.removeMessages(1);
        if (batteryMonitor != null) {
            batteryMonitor.unregister();
        }
    }

    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        lastTimeText = timeFormat.format(calendar.getTime());

        if (listener != null) {
            listener.onTimeChanged();
        }

    }

    @Override
    public void onBatteryChanged(Intent intent) {
        String currentTime = timeFormat.format(Calendar.getInstance().getTime());
        // Values refresh only when the minute changed, no level is recorded yet, or the level or
        // scale differs from the recorded one. Missing extras default to level 0 and scale 100.
        if (currentTime == null || !currentTime.equals(lastTimeText) || batteryLevel == 0
                || intent.getIntExtra("level", 0) != batteryLevel
                || intent.getIntExtra("scale", 100) != batteryScale) {
            batteryLevel = intent.getIntExtra("level", 0);
            batteryScale = intent.getIntExtra("scale", 100);
            Logging.d(TAG, "更新电池电量");
            // updateTime also refreshes lastTimeText, so a later broadcast in the same minute with
            // unchanged values is ignored.
            updateTime();
        }
    }

    /**
     * 获取当前的电量
     */
    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static int getBatteryScale() {
        return batteryScale;
    }

    /**
     * 获取当前格式化时间（小时：分钟）
     *
     * @return 格式化后的系统时间
     */

    public static String getFormattedTime() {
        // Formats the time on demand when neither a tick nor a battery update has set the text
        // yet.
        if (StringUtils.isBlank(lastTimeText)) {
            Calendar calendar = Calendar.getInstance();
            lastTimeText = timeFormat.format(calendar.getTime());
            return lastTimeText;
        }

        return lastTimeText;
    }

    public interface TimeTickListener {
        void onTimeChanged();
    }


    private static class TimeHandler extends Handler {
        private WeakReference<TimeBatteryHelper> ownerRef;

        public TimeHandler(TimeBatteryHelper helper) {
            this.ownerRef = new WeakReference<TimeBatteryHelper>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TimeBatteryHelper helper = ownerRef.get();
            // Once the helper is collected, no further message is posted, so the ticks stop.
            if (helper == null) return;

            switch (msg.what) {
                case 1: {
                    Logging.d(TAG, "更新系统时间");
                    helper.updateTime();
                    // Reschedules 60 000 ms after this tick rather than at the next minute
                    // boundary.
                    sendEmptyMessageDelayed(1, 60 * 1000);
                    break;
                }
            }
        }
    }
}
