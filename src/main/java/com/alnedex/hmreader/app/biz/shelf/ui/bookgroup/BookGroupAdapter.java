/*
 * Shows a list of group-name strings in a RecyclerView. Each row is inflated from a data-binding
 * layout into a GroupNameViewHolder, which displays the name and reports taps to the one
 * OnGroupClickListener given to this adapter. The constructor stores the list reference as passed,
 * so the list's order is the row order.
 */
package com.alnedex.hmreader.app.biz.shelf.ui.bookgroup;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;

import java.util.List;

public class BookGroupAdapter extends RecyclerView.Adapter<GroupNameViewHolder> {

    private Context context;
    private List<String> items;
    private LayoutInflater inflater;
    private OnGroupClickListener listener;

    public BookGroupAdapter(Context context, List<String> items, OnGroupClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
    }

    @NonNull
    @Override
    public GroupNameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent and attachToRoot false, so it is not added here; the
        // RecyclerView attaches it later. Every holder receives the same listener instance.
        return new GroupNameViewHolder(DataBindingUtil.inflate(inflater, R.layout.book_group_name_item, null, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupNameViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    /**
     * Receives the tapped row's name exactly as it was bound, including the create-new placeholder
     * row.
     */
    public interface OnGroupClickListener {
        void onGroupClick(String groupName);
    }
}
