/*
 * Makes intro pages that each inflate one layout resource, given by its id.
 */
package com.alnedex.hmreader.app.biz.common.ui.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 介绍页：每页显示一个布局
 */
public class IntroFragmentFactory {

    private static final String ARG_LAYOUT = "layout";

    /**
     * The id goes into the arguments, not a field, because the system rebuilds a fragment after
     * recreation through its no-argument constructor and the saved arguments.
     */
    public static Fragment create(int layoutId) {
        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static and public so that it can be rebuilt in that way.
     */
    public static class IntroPageFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
        }
    }
}
