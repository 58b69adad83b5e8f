/*
 * Feeds the popup menu's RecyclerView: each row is a MenuItemViewHolder built from a data-binding
 * layout, and the same selection listener is passed to every holder. Binding gives each row its
 * item and decides whether its divider line shows.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.menu;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.databinding.MoreMenuPopupItemBinding;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<MenuItem> items;
    private MenuPopupWindow.OnMenuItemSelectedListener listener;

    public MenuAdapter(Context context, List<MenuItem> items, MenuPopupWindow.OnMenuItemSelectedListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MenuItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent and attach false, so the RecyclerView attaches the row
        // itself and the root's layout_ attributes are not applied from a parent.
        MoreMenuPopupItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.more_menu_popup_item, null, false);
        MenuItemViewHolder holder = new MenuItemViewHolder(binding, listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(((MenuItemViewHolder) holder), position);
    }

    public void bindItem(MenuItemViewHolder holder, int position) {
        // The divider shows on every row but the last; with 3 items, rows 0 and 1 show it and row
        // 2 hides it.
        holder.bind(ListUtils.getItem(items, position), position != ListUtils.size(items) - 1);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }
}
