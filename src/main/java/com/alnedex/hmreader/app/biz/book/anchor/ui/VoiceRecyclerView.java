/*
 * A vertical stack that holds one MyVoiceCardView per voice in the bound list. It is rebuilt from
 * scratch on every bind, so a null list or null data leaves it empty.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.util.Pair;
import android.widget.LinearLayout;

import com.alnedex.hmreader.app.biz.book.anchor.bean.UserVoiceList;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.iflytek.lab.widget.recyclerview.CommonViewAdapter;
import com.iflytek.lab.widget.recyclerview.ItemData;

/**
 * “我的声音”列表里的声音卡片：每个声音一格
 */
public class VoiceRecyclerView extends LinearLayout implements CommonViewAdapter.ItemView<UserVoiceList> {

    public VoiceRecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void bindData(UserVoiceList data, ItemData itemData, int position) {
        // Cleared first, so rebinding a recycled row never stacks cards from an earlier list.
        removeAllViews();
        if (data == null || data.mUserVoiceList == null) {
            return;
        }
        for (HMUserVoice voice : data.mUserVoiceList) {
            MyVoiceCardView cell = new MyVoiceCardView(getContext());
            // Each card receives the list's new-flag setting paired with its own voice. All cards
            // in one row share that row's itemData and position.
            cell.bindData(new Pair<>(data.mCanShowNewFlag, voice), itemData, position);
            addView(cell);
        }
    }
}
