/*
 * Lets other code subscribe to an activity's lifecycle by event number, keeping a list of
 * listeners for each event in a SparseArray. Each lifecycle override calls notifyEvent. Create,
 * start and resume fire after the superclass step, while pause, stop and destroy fire before it.
 * Every listener list is dropped once the destroy event has been sent.
 */
package com.iflytek.lab.framework;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that tells registered listeners about its lifecycle: EVENT_CREATE (1) to
 * EVENT_DESTROY (6).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * These constants are private, so code calling registerEvent has to pass the same numbers, 1
     * to 6, itself.
     */
    private static final int EVENT_CREATE = 1;
    private static final int EVENT_START = 2;
    private static final int EVENT_RESUME = 3;
    private static final int EVENT_PAUSE = 4;
    private static final int EVENT_STOP = 5;
    private static final int EVENT_DESTROY = 6;

    /** Listener of one lifecycle event of an activity. */
    public interface IActivityLifeCycleEvent {
        void onEvent(BaseActivity activity, int event);
    }

    private final SparseArray<List<IActivityLifeCycleEvent>> eventListeners = new SparseArray<>();

    /**
     * Calls the listener each time the activity reaches the event.
     */
    public void registerEvent(int event, IActivityLifeCycleEvent listener) {
        List<IActivityLifeCycleEvent> listeners = eventListeners.get(event);
        if (listeners == null) {
            listeners = new ArrayList<>();
            eventListeners.put(event, listeners);
        }
        // Duplicates are not checked, so a listener added twice is called twice for each event.
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifyEvent(EVENT_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        notifyEvent(EVENT_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyEvent(EVENT_RESUME);
    }

    @Override
    protected void onPause() {
        notifyEvent(EVENT_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        notifyEvent(EVENT_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        notifyEvent(EVENT_DESTROY);
        // Listeners registered before destroy are not kept afterwards, and a later registration
        // starts with an empty list.
        eventListeners.clear();
        super.onDestroy();
    }

    private void notifyEvent(int event) {
        List<IActivityLifeCycleEvent> listeners = eventListeners.get(event);
        if (listeners != null) {
            // Loops over a copy, so a listener may register further listeners during the call
            // without a ConcurrentModificationException; listeners added this way run from the
            // next event on.
            for (IActivityLifeCycleEvent listener : new ArrayList<>(listeners)) {
                listener.onEvent(this, event);
            }
        }
    }
}
