/*
 * Holds the footer row of a list, which shows either a "load more" label or a loading layout,
 * never both at once.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnedex.hmreader.R;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public View loadMoreText;
    public View loadingLayout;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        loadMoreText = itemView.findViewById(R.id.loadmore_tv);
        loadingLayout = itemView.findViewById(R.id.loading_rlyt);
    }

    /**
     * Switches the two views as a pair: true hides the label and shows the loading layout, and
     * false does the reverse.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            loadMoreText.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadMoreText.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

}
