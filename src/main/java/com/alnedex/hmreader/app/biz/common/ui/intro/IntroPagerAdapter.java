/*
 * Pages a fixed list of fragments in list order; the count follows the list's size at each call.
 */
package com.alnedex.hmreader.app.biz.common.ui.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 介绍页的分页
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept as given; getItem is asked only for a page whose fragment the manager doesn't hold yet.
     */
    private final List<Fragment> fragments;

    public IntroPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
