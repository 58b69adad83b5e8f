/*
 * Displays one group name per row and forwards taps on the whole row to the adapter's
 * OnGroupClickListener, passing the name bound most recently. The create-new placeholder gets its
 * own text colour.
 */
package com.alnedex.hmreader.app.biz.shelf.ui.bookgroup;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.databinding.GroupNameItemBinding;

public class GroupNameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private GroupNameItemBinding binding;
    private String groupName;
    private BookGroupAdapter.OnGroupClickListener listener;

    public GroupNameViewHolder(GroupNameItemBinding binding, BookGroupAdapter.OnGroupClickListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
        // The click listener is registered once, when the holder is created. Recycled holders keep
        // it, and bind only swaps groupName, so a tap always reports the latest bound name.
        itemView.setOnClickListener(this);
    }

    public void bind(String groupName) {
        this.groupName = groupName;
        binding.groupNameText.setText(groupName);
        // Both branches set a colour because holders are recycled. Without the else branch, a
        // reused row could keep the placeholder colour.
        if ("＋新建分组".equals(groupName)) {
            binding.groupNameText.setTextColor(itemView.getResources().getColor(R.color.end_theme_color));
        } else {
            binding.groupNameText.setTextColor(itemView.getResources().getColor(R.color.recommend_book_list_normal));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            if (listener != null) {
                listener.onGroupClick(groupName);
            }
        }
    }
}
