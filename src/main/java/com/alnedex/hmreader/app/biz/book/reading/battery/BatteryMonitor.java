/*
 * Keeps at most one battery receiver, registered on the application context. Each battery intent
 * goes to the listener until unregister is called.
 */
package com.alnedex.hmreader.app.biz.book.reading.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听电池电量变化
 */
public class BatteryMonitor {

    private final Context context;
    private BroadcastReceiver receiver;

    public BatteryMonitor(Context context) {
        // Keeping the application context means the monitor does not hold an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Registers for battery changes; the current state arrives at once as a sticky broadcast. A
     * second register replaces the first listener.
     */
    public void register(final BatteryListener listener) {
        // Clearing the old receiver first keeps register from adding a second receiver for the
        // same monitor.
        unregister();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onBatteryChanged(intent);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a repeated unregister a no-op; unregistering the same
            // receiver twice would throw IllegalArgumentException.
            receiver = null;
        }
    }

    public interface BatteryListener {
        void onBatteryChanged(Intent intent);
    }
}
