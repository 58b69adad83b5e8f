/*
 * View holder that requires a MyVoiceCardView as its item view and forwards the voice pair, item
 * and position to that card.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui.myvoice;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceCardView;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

public class MyVoiceViewHolder extends RecyclerView.ViewHolder {
    
    private MyVoiceCardView cardView;

    public MyVoiceViewHolder(View itemView) {
        super(itemView);
        // A ClassCastException is thrown if any other kind of view is passed.
        this.cardView = (MyVoiceCardView) itemView;
    }

    public void bindItem(Pair<Boolean, HMUserVoice> data, ItemData itemData, int position) {
        cardView.bindData(data, itemData, position);
    }
}
