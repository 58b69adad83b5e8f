/*
 * A plain text title row for the list of received voices, with 12 dp padding on all sides and the
 * data's string form as its text.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.recyclerview.CommonViewAdapter;
import com.iflytek.lab.widget.recyclerview.ItemData;

/**
 * “我的声音”列表里的“领取的声音”分组标题：显示行数据的文字
 */
public class GainedVoiceTitleView extends TextView implements CommonViewAdapter.ItemView<Object> {

    public GainedVoiceTitleView(Context context) {
        super(context);
        int padding = CommonUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        setTextColor(getResources().getColor(R.color.anchor_text_primary));
    }

    @Override
    public void bindData(Object data, ItemData itemData, int position) {
        // Null data shows an empty title rather than the text "null"; anything else is shown
        // through String.valueOf.
        setText(data != null ? String.valueOf(data) : "");
    }
}
