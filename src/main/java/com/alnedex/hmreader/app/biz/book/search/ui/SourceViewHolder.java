/*
 * Caches the name and source text views of one list row, so an adapter can bind a row without
 * looking the views up again.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;

public class SourceViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView sourceView;

    public SourceViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name_tv);
        sourceView = (TextView) itemView.findViewById(R.id.src_tv);
    }
}
