/*
 * One popup menu row: bind shows the item's label and shows or hides the divider line, and a tap
 * on the row passes the last bound item to the selection listener.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnedex.hmreader.databinding.MoreMenuPopupItemBinding;

public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private MoreMenuPopupItemBinding binding;
    private MenuItem item;
    private MenuPopupWindow.OnMenuItemSelectedListener listener;

    public MenuItemViewHolder(MoreMenuPopupItemBinding binding, MenuPopupWindow.OnMenuItemSelectedListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
        // The holder itself handles clicks for the whole row view.
        itemView.setOnClickListener(this);
    }

    public void bind(MenuItem item, boolean showLine) {
        this.item = item;
        // A null item leaves the previous label on the reused row, and a later click passes null
        // to the listener.
        if (this.item != null) {
            binding.titleTv.setText(this.item.label);
        }
        if (showLine) {
            binding.lineView.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the line's space, so the last row is shorter by its height.
            binding.lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            listener.onItemSelected(item);
        }
    }
}
