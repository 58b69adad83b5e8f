/*
 * A centred, fixed-text row. When tapped, it asks the bound VoiceCreator to start creating a
 * voice. The text never depends on the data; only the click target changes with each bind.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.MyVoiceListPresenter;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.recyclerview.CommonViewAdapter;
import com.iflytek.lab.widget.recyclerview.ItemData;

/**
 * “我的声音”列表里请用户录制声音的一行，点击开始训练
 */
public class VoiceCreateView extends TextView implements CommonViewAdapter.ItemView<MyVoiceListPresenter.VoiceCreator> {

    public VoiceCreateView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = CommonUtils.dp2px(context, 16);
        setPadding(padding, padding, padding, padding);
        // Set once here, because bindData never changes the text.
        setText(R.string.my_voice_create_hint);
        setTextColor(getResources().getColor(R.color.anchor_text_primary));
    }

    @Override
    public void bindData(final MyVoiceListPresenter.VoiceCreator creator, ItemData itemData, int position) {
        // The listener is replaced on every bind. A recycled view therefore calls the creator of
        // the row it currently shows, not an earlier one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no creator is bound, a tap does nothing.
                if (creator != null) {
                    creator.create();
                }
            }
        });
    }
}
