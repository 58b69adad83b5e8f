package com.iflytek.lab.framework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Lifecycle callback of BaseFragment with empty steps: a subclass overrides the steps it needs
 * and filterFragment to pick its fragments. Register it with BaseFragment.registerLifecycleCallback.
 */
public class SimpleFragmentLifecycleCallback {

    /**
     * True for the fragments this callback follows; all of them by default.
     */
    public boolean filterFragment(BaseFragment fragment) {
        return true;
    }

    public void fragmentOnViewCreated(BaseFragment fragment, View view, @Nullable Bundle savedInstanceState) {
    }

    public void fragmentOnHiddenChanged(BaseFragment fragment, boolean hidden) {
    }

    public void fragmentOnDetach(BaseFragment fragment) {
    }

    public void fragmentOnEvent(BaseFragment fragment, IEvent event) {
    }
}
