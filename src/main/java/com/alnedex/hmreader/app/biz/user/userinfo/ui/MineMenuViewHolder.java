/*
 * Holds one menu row's binding, fills its icon, title and divider from a MineMenuItem, and reports
 * taps on the whole row to the presenter.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnedex.hmreader.databinding.MineTabMenuItemBinding;

public class MineMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    /**
     * The item last bound; a tap reports this item, so it changes each time the holder is reused
     * for another position.
     */
    private MineMenuItem item;
    private MineTabMenuItemBinding binding;
    private MineTabPresenter presenter;

    public MineMenuViewHolder(MineTabMenuItemBinding binding, MineTabPresenter presenter) {
        super(binding.getRoot());
        this.binding = binding;
        this.presenter = presenter;
        itemView.setOnClickListener(this);
    }

    public void bind(MineMenuItem item, boolean showBottomLine) {
        this.item = item;
        // A null item leaves the icon and title from whatever was bound before.
        if (this.item != null) {
            binding.icon.setImageResource(this.item.iconRes);
            binding.titleTv.setText(this.item.title);
        }
        if (showBottomLine) {
            binding.lineView.setVisibility(View.VISIBLE);
        } else {
            binding.lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when no presenter was given.
        if (v == itemView && presenter != null) {
            presenter.onMenuItemClick(item);
        }
    }
}
