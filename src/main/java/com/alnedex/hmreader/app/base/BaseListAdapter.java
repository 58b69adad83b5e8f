/*
 * Adapter for a list whose rows all use one layout. getView gets a new or reused holder for that
 * layout from ViewHolder.get. It then passes the holder, item and position to the subclass's
 * convert, which fills in the row.
 */
package com.alnedex.hmreader.app.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter whose rows are one layout, bound through {@link #convert}.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> dataList;
    protected int layoutId;

    public BaseListAdapter(Context context, List<T> dataList, int layoutId) {
        this.context = context;
        this.dataList = dataList;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    public List<T> getData() {
        return dataList;
    }

    public void setData(List<T> data) {
        this.dataList = data;
        // The list is kept by reference. Callers that change it in place must still call
        // notifyDataSetChanged themselves.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows zero rows rather than failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        // There is no bounds or null check here; getCount keeps the list view's positions in
        // range.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is reused rather than inflated again, so convert must set every
        // view in the row.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
