/*
 * A vertical cell, built in code, showing one voice's name with a "new" label below it, which
 * bindData shows or hides per voice.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.recyclerview.ItemData;

/**
 * “我的声音”里一个声音的单元格：声音名，可带“新”标记
 */
public class MyVoiceCardView extends LinearLayout {

    private final TextView nameView;
    private final TextView newFlagView;

    public MyVoiceCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = CommonUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        nameView.setTextColor(getResources().getColor(R.color.my_voice_name));
        addView(nameView);
        newFlagView = new TextView(context);
        newFlagView.setText(R.string.my_voice_new_flag);
        newFlagView.setTextColor(getResources().getColor(R.color.my_voice_new_flag));
        addView(newFlagView);
    }

    /**
     * The pair must be non-null. Its first value shows the new label only when it is Boolean.TRUE,
     * so null or false hides it, and a null voice or name shows an empty name.
     */
    public void bindData(Pair<Boolean, HMUserVoice> data, ItemData itemData, int position) {
        HMUserVoice voice = data.second;
        nameView.setText(voice != null && voice.voiceName != null ? voice.voiceName : "");
        // Visibility is set on each bind since a reused cell may have shown the label for an
        // earlier voice.
        newFlagView.setVisibility(Boolean.TRUE.equals(data.first) ? VISIBLE : GONE);
    }
}
