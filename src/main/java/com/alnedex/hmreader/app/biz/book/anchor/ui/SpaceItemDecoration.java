/*
 * Gives every item of a RecyclerView the same fixed pixel insets: `horizontal` on the left and
 * right, and `vertical` below.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的空隙：每项下方 vertical，左右各 horizontal
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int vertical;
    private final int horizontal;

    public SpaceItemDecoration(int vertical, int horizontal) {
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first and last items get the same insets as the rest. For example, horizontal 8
        // leaves 16 px between side-by-side items and 8 px at each edge.
        outRect.set(horizontal, 0, horizontal, vertical);
    }
}
