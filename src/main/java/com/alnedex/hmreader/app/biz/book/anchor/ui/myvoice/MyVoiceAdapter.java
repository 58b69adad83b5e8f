/*
 * RecyclerView adapter that shows a flat list of ItemData as MyVoiceCardView cards, each item
 * holding a pair of a flag and a user voice. setData must run before binding, because it supplies
 * both the items and the context used to build cards. Binding unpacks the pair and passes it,
 * along with the item itself, to the view holder.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui.myvoice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ViewGroup;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceCardView;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.ArrayList;
import java.util.List;

public class MyVoiceAdapter extends RecyclerView.Adapter<MyVoiceViewHolder> {
    private List<ItemData> items;
    private Context context;

    public void setData(Context context, List<ItemData> itemDatas) {
        this.context = context;
        // A null list is stored as an empty one.
        items = itemDatas == null ? new ArrayList<ItemData>() : itemDatas;
    }

    /**
     * Builds the card from the context stored by setData and ignores parent and viewType, so every
     * item gets the same kind of view.
     */
    public MyVoiceViewHolder newViewHolder(ViewGroup parent, int viewType) {
        MyVoiceCardView voiceCardView = new MyVoiceCardView(context);
        return new MyVoiceViewHolder(voiceCardView);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public MyVoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
    
    public void bindItemViewHolder(MyVoiceViewHolder voiceViewHolder, int position) {
        ItemData itemData = items.get(position);
        // Unchecked cast: every item must carry a Pair<Boolean, HMUserVoice>, which is how the
        // list activity builds them.
        Pair<Boolean, HMUserVoice> data = (Pair<Boolean, HMUserVoice>) itemData.getData();
        voiceViewHolder.bindItem(data, ListUtils.getItem(items, position), position);
    }

    @Override
    public void onBindViewHolder(MyVoiceViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

}
