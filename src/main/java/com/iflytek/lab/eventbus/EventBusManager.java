package com.iflytek.lab.eventbus;

import android.util.SparseArray;

import org.greenrobot.eventbus.EventBus;

/**
 * Several EventBus channels, each known by a number: a subscriber registers on the channels it
 * listens to, and an event is posted to one channel.
 */
public class EventBusManager {

    private static final SparseArray<EventBus> BUSES = new SparseArray<>();

    /**
     * The bus of the channel, made on first use.
     */
    public static EventBus getEventBus(int channel) {
        synchronized (BUSES) {
            EventBus bus = BUSES.get(channel);
            if (bus == null) {
                bus = EventBus.builder().build();
                BUSES.put(channel, bus);
            }
            return bus;
        }
    }

    /**
     * Registers the subscriber (its @Subscribe methods) on each channel it is not yet on.
     */
    public static void register(Object subscriber, int... channels) {
        for (int channel : channels) {
            EventBus bus = getEventBus(channel);
            if (!bus.isRegistered(subscriber)) {
                bus.register(subscriber);
            }
        }
    }

    public static void unregister(Object subscriber, int... channels) {
        for (int channel : channels) {
            EventBus bus = getEventBus(channel);
            if (bus.isRegistered(subscriber)) {
                bus.unregister(subscriber);
            }
        }
    }

    public static void post(int channel, Object event) {
        getEventBus(channel).post(event);
    }

    /**
     * Posts the event and keeps it, so subscribers that register later still get it.
     */
    public static void postSticky(int channel, Object event) {
        getEventBus(channel).postSticky(event);
    }
}
