/*
 * Feeds a list of MineMenuItem entries into a RecyclerView, one data-bound row per item. Each
 * row's clicks go to the shared MineTabPresenter.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.databinding.MineTabMenuItemBinding;

import java.util.List;

public class MineMenuAdapter extends RecyclerView.Adapter {

    private List<MineMenuItem> items;
    private LayoutInflater inflater;
    private MineTabPresenter presenter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a MineMenuViewHolder.
        bindItemViewHolder((MineMenuViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public MineMenuAdapter(Context context, List<MineMenuItem> items, MineTabPresenter presenter) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.presenter = presenter;
    }

    public MineMenuViewHolder createItemViewHolder(ViewGroup container, int viewType) {
        // Inflated without a parent, so the row is not attached here; RecyclerView attaches it
        // when laying out.
        MineTabMenuItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.mine_tab_menu_item, null, false);
        return new MineMenuViewHolder(binding, presenter);
    }

    public void bindItemViewHolder(MineMenuViewHolder holder, int position) {
        // The divider is hidden only on the last row: with 4 items, positions 0 to 2 show it and
        // position 3 does not.
        holder.bind(ListUtils.getItem(items, position), position != (ListUtils.size(items) - 1));
    }

    @Override
    public int getItemCount() {
        // With zero items, no rows are created or bound.
        return ListUtils.size(items);
    }
}
