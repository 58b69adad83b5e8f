/*
 * Creates each row's view by reflection from the class registered for the row's type, then binds
 * the row's ItemData to it. Row types come from ItemData.getType, so every type in the list must
 * be registered through registerItemType before the rows are shown, or onCreateViewHolder throws.
 * setItemDataList keeps the list it is given rather than a copy, and sends no change notification.
 */
package com.iflytek.lab.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are views registered per item type. A row view class has a
 * (Context) constructor; when it implements ItemView it is bound to its row's data.
 */
public class CommonViewAdapter extends RecyclerView.Adapter<CommonViewAdapter.ViewHolder> {

    /** A row view that shows one row's data. */
    public interface ItemView<T> {
        /**
         * data is itemData.getData(); the whole row is passed along as well, so its extras can be
         * read.
         */
        void bindData(T data, ItemData itemData, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keyed by item type; registering a type again replaces its class.
     */
    private final SparseArray<Class<? extends View>> viewTypes = new SparseArray<>();
    private List<ItemData> items = new ArrayList<>();

    public void registerItemType(int type, Class<? extends View> viewClass) {
        viewTypes.put(type, viewClass);
    }

    public void setItemDataList(List<ItemData> items) {
        // Null becomes an empty list, so getItemCount gives 0 rather than failing.
        this.items = items == null ? new ArrayList<ItemData>() : items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Class<? extends View> viewClass = viewTypes.get(viewType);
        if (viewClass == null) {
            throw new IllegalStateException("no view registered for item type " + viewType);
        }
        try {
            // Needs a public constructor that takes only a Context; a class without one fails here
            // and is rethrown as IllegalStateException.
            View view = viewClass.getConstructor(Context.class).newInstance(parent.getContext());
            // A view built in code has no layout params, so it gets params that fill the list's
            // width and size its height to its content.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new ViewHolder(view);
        } catch (Exception e) {
            throw new IllegalStateException("can't create " + viewClass.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A view that doesn't implement ItemView is shown unbound. The cast is unchecked, so a
        // mismatch between the row data and the view's type is not caught here.
        if (holder.itemView instanceof ItemView) {
            ItemData item = items.get(position);
            ((ItemView<Object>) holder.itemView).bindData(item.getData(), item, position);
        }
    }
}
