/*
 * Attaches operation-activity handling to four fragment types, selected by filterFragment, by
 * keeping one FragmentOppAct per fragment kind and registering it with UserManager. Binding
 * happens 1000 ms after a view is created (except for BookStoreFragment), 1000 ms after an
 * OppActEvent, and immediately when a fragment is shown again. Detaching unregisters the activity
 * and drops it from the map. The shared detachedFragments set lets the delayed tasks skip
 * fragments that detached while the delay was running.
 */
package com.alnedex.hmreader.app.biz.converter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.iflytek.lab.framework.BaseFragment;
import com.iflytek.lab.framework.IEvent;
import com.iflytek.lab.framework.SimpleFragmentLifecycleCallback;
import com.iflytek.lab.handler.Dispatch;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.reading.ui.AnchorView;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.store.ui.BookStoreFragment;
import com.alnedex.hmreader.app.biz.oppact.FragmentOppAct;
import com.alnedex.hmreader.app.biz.oppact.OppActEvent;
import com.alnedex.hmreader.app.biz.oppact.OppActListener;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 运营活动生命周期
 */
public class OppActLifecycleCallback extends SimpleFragmentLifecycleCallback {
    /**
     * Keyed by getFragmentKey, so entries are per fragment type, not per instance. Two live
     * fragments of the same type share one entry.
     */
    private Map<String, FragmentOppAct> oppActs = new HashMap<>();

    /**
     * The weak keys keep detached fragments from being held alive here. An entry leaves the set
     * when that fragment's view is created again.
     */
    private Set<BaseFragment> detachedFragments = Collections.newSetFromMap(new WeakHashMap<BaseFragment, Boolean>());

    @Override
    public boolean filterFragment(BaseFragment fragment) {
        return fragment instanceof BookShelfFragment
                || fragment instanceof BookStoreFragment
                || fragment instanceof BookReadFragment
                || fragment instanceof AnchorView;
    }

    @Override
    public void fragmentOnViewCreated(final BaseFragment fragment, View view, @Nullable Bundle savedInstanceState) {
        super.fragmentOnViewCreated(fragment, view, savedInstanceState);
        // Cleared here so a fragment that detached earlier and now has a new view can bind again.
        detachedFragments.remove(fragment);
        // BookStoreFragment is not bound on view creation. It binds only when it is shown again or
        // receives an OppActEvent.
        if (!(fragment instanceof BookStoreFragment)){
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    // Checked when the task runs, because the fragment may detach during the 1000
                    // ms delay.
                    if (!detachedFragments.contains(fragment)) {
                        bindOppAct(fragment);
                    }
                }
            }, 1000L);
        }

    }

    @Override
    public void fragmentOnHiddenChanged(BaseFragment fragment, boolean hidden) {
        super.fragmentOnHiddenChanged(fragment, hidden);
        if (!hidden) {
            bindOppAct(fragment);
        }
    }

    private void bindOppAct(final BaseFragment fragment) {
        String fragmentKey = getFragmentKey(fragment);
        FragmentOppAct oppAct = oppActs.get(fragmentKey);
        if (oppAct == null) {
            oppAct = new FragmentOppAct(fragmentKey, fragment);
            oppAct.setCallback(new OppActListener.OppActCallback() {
                @Override
                public void onComplete(OppActListener oppActListener, OppContent completeOppContent) {

                }

                @Override
                public void onProcessing(OppActListener oppActListener, OppContent processingOppContent) {
                    if (processingOppContent != null && processingOppContent.activity != null) {
                        if (fragment instanceof BookShelfFragment) {
                            BookShelfFragment bookShelfFragment = (BookShelfFragment) fragment;
                            // Only an activity of type 2 on the shelf triggers a shelf refresh.
                            // Other types and other fragments are ignored.
                            if (processingOppContent.activity.type == 2) {
                                bookShelfFragment.refreshShelf();
                            }
                        }
                    }
                }

                @Override
                public void onError(OppActListener oppActListener, OppContent errorOppContent) {

                }
            });
            oppActs.put(fragmentKey, oppAct);
        }
        // Runs on every bind, including when an existing FragmentOppAct is reused after a hide and
        // show.
        UserManager.getInstance().registerOppAct(oppAct);
    }

    @Override
    public void fragmentOnDetach(BaseFragment fragment) {
        super.fragmentOnDetach(fragment);
        detachedFragments.add(fragment);
        String fragmentKey = getFragmentKey(fragment);
        FragmentOppAct oppAct = oppActs.get(fragmentKey);
        // oppAct is null if the fragment never bound, for example when it detached inside the
        // delay, and it is passed on as is.
        UserManager.getInstance().unregisterOppAct(oppAct);
        oppActs.remove(fragmentKey);
    }

    private String getFragmentKey(BaseFragment fragment) {
        // "0" is used only for types that filterFragment normally excludes. BookReadFragment maps
        // to "4" and AnchorView to "3".
        String fragmentKey = "0";
        if (fragment instanceof BookShelfFragment) {
            fragmentKey = "1";
        } else if (fragment instanceof BookStoreFragment) {
            fragmentKey = "2";
        } else if (fragment instanceof BookReadFragment) {
            fragmentKey = "4";
        } else if (fragment instanceof AnchorView) {
            fragmentKey = "3";
        }
        return fragmentKey;
    }

    @Override
    public void fragmentOnEvent(final BaseFragment fragment, IEvent event) {
        super.fragmentOnEvent(fragment, event);
        // Rebinds with the same 1000 ms delay and the same detach check as view creation, and this
        // path also covers BookStoreFragment.
        if (event instanceof OppActEvent) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (!detachedFragments.contains(fragment)) {
                        bindOppAct(fragment);
                    }
                }
            }, 1000L);
        }
    }
}
