/*
 * Serves pages straight from the caller's list: position n is the list's nth fragment, and the
 * page count is the list's size.
 */
package com.alnedex.hmreader.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alnedex.hmreader.app.base.BaseFragment2;

import java.util.List;

/**
 * The pages of the replace-rule screen, in the order given.
 */
public class ReplaceRulePagerAdapter extends FragmentPagerAdapter {

    /**
     * Held as given rather than copied, so later changes to the caller's list show up in getItem
     * and getCount.
     */
    private final List<BaseFragment2> fragments;

    public ReplaceRulePagerAdapter(FragmentManager fm, List<BaseFragment2> fragments) {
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
