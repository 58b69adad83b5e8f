/*
 * Forwards view creation, hidden changes, detach and custom events from every BaseFragment to one
 * static, process-wide list of callbacks. Each callback picks, through filterFragment, which
 * fragments it hears about. The list is a CopyOnWriteArrayList, so a callback may be registered
 * during a dispatch; the loop that is running keeps its earlier snapshot.
 */
package com.iflytek.lab.framework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragment whose view creation, hiding, detaching and events reach the registered lifecycle
 * callbacks that follow it.
 */
public class BaseFragment extends Fragment {

    /**
     * Shared by all fragment instances, in registration order; each dispatch below runs
     * synchronously on the caller's thread.
     */
    private static final List<SimpleFragmentLifecycleCallback> CALLBACKS = new CopyOnWriteArrayList<>();

    public static void registerLifecycleCallback(SimpleFragmentLifecycleCallback callback) {
        // Null, and a callback already in the list (compared with equals), are ignored, so each
        // callback is told of an event at most once.
        if (callback != null && !CALLBACKS.contains(callback)) {
            CALLBACKS.add(callback);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (SimpleFragmentLifecycleCallback callback : CALLBACKS) {
            if (callback.filterFragment(this)) {
                callback.fragmentOnViewCreated(this, view, savedInstanceState);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        for (SimpleFragmentLifecycleCallback callback : CALLBACKS) {
            if (callback.filterFragment(this)) {
                callback.fragmentOnHiddenChanged(this, hidden);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        for (SimpleFragmentLifecycleCallback callback : CALLBACKS) {
            if (callback.filterFragment(this)) {
                callback.fragmentOnDetach(this);
            }
        }
    }

    /**
     * Hands the event to the callbacks that follow this fragment.
     */
    public void dispatchEvent(IEvent event) {
        // Carries events that are not lifecycle steps; fragments the callback's filter rejects are
        // skipped, just as in the lifecycle methods.
        for (SimpleFragmentLifecycleCallback callback : CALLBACKS) {
            if (callback.filterFragment(this)) {
                callback.fragmentOnEvent(this, event);
            }
        }
    }
}
