/*
 * The anchor list fragment, built with its callback and shown with the standard anchor list
 * layout.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import com.alnedex.hmreader.R;

/**
 * 主播列表，锁定的主播可看激励视频解锁：视图建好时预载视频
 */
public class AdEnabledAnchorFragment extends AnchorListFragment {

    public static AdEnabledAnchorFragment newInstance(AnchorListCallback callback) {
        AdEnabledAnchorFragment fragment = new AdEnabledAnchorFragment();
        // The callback goes straight into the inherited field, not into the fragment's arguments.
        fragment.callback = callback;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_anchor_list;
    }
}
