/*
 * Wraps the caller's adapter so that the first grid cells are header rows. The wrapper maps each
 * grid position either to a header row or to the wrapped adapter, and the click listeners subtract
 * the same offset. headerCells() is read on each call, so the offset follows the current column
 * count.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above the items, each spanning a whole row. A header takes the
 * first cell of its row and the other cells of the row stay empty, so grid positions count
 * getNumColumns() cells per header; item click listeners get the adapter's own positions.
 * Headers are added before setAdapter. This grid has no footers.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * The wrapper builds its header layouts from this list once, when setAdapter runs.
     */
    private final List<View> headerViews = new ArrayList<>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public int getFooterViewCount() {
        return 0;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers, or with a null adapter, the caller's adapter is used as it is.
        super.setAdapter(headerViews.isEmpty() || adapter == null ? adapter : new HeaderGridAdapter(adapter));
    }

    private int columns() {
        int columns = getNumColumns();
        // A non-positive column count is treated as one, so the division and remainder by
        // columns() in getView never use zero.
        return columns > 0 ? columns : 1;
    }

    /** Cells taken by the header rows. */
    private int headerCells() {
        // With 2 headers and 3 columns the headers take cells 0 to 5, and the first item is at
        // grid position 6.
        return headerViews.size() * columns();
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A header cell gives a negative item position and is dropped, and grid position 7
                // with 6 header cells reaches the listener as item 1.
                int itemPosition = position - headerCells();
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = position - headerCells();
                // Header cells return false, so the long click is not consumed.
                return itemPosition >= 0 && listener.onItemLongClick(parent, view, itemPosition, id);
            }
        });
    }

    /** Holds a header and measures at the grid's full inner width. */
    private class HeaderLayout extends FrameLayout {

        HeaderLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's measured width minus its horizontal padding instead of the width
            // offered for one cell, so the header spans the whole row.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell beside a header, as high as the header of its row. */
    private static class HeaderFiller extends View {

        private final View header;

        HeaderFiller(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the header's measured height so the empty cells of the row match it.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderGridAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;
        private final List<HeaderLayout> headerLayouts = new ArrayList<>();

        HeaderGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            for (View header : headerViews) {
                // A view can have only one parent, so the header is detached from any earlier
                // parent before it is wrapped.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                HeaderLayout layout = new HeaderLayout(getContext());
                layout.addView(header);
                headerLayouts.add(layout);
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            // Header rows are padded to full rows, so 2 headers, 3 columns and 10 items give 16
            // cells.
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int itemPosition = position - headerCells();
            return itemPosition >= 0 ? adapter.getItem(itemPosition) : null;
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = position - headerCells();
            return itemPosition >= 0 ? adapter.getItemId(itemPosition) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemPosition = position - headerCells();
            if (itemPosition >= 0) {
                return adapter.getView(itemPosition, convertView, parent);
            }
            // The position divided by the column count picks the header row: with 3 columns,
            // positions 3, 4 and 5 all belong to header 1.
            HeaderLayout header = headerLayouts.get(position / columns());
            if (position % columns() == 0) {
                // The same HeaderLayout comes back each time its row is drawn, so it is detached
                // from any other parent still holding it.
                if (header.getParent() instanceof ViewGroup && header.getParent() != parent) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                return header;
            }
            // A new invisible filler is made on every call and convertView is not reused.
            View filler = new HeaderFiller(parent.getContext(), header);
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }

        @Override
        public int getItemViewType(int position) {
            int itemPosition = position - headerCells();
            // The grid's recycler does not keep views of ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so
            // header and filler views are never handed back to the wrapped adapter as convertView.
            return itemPosition >= 0 ? adapter.getItemViewType(itemPosition) : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public int getViewTypeCount() {
            // No extra type is counted, because the header type lies outside the counted range.
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int itemPosition = position - headerCells();
            return itemPosition >= 0 && adapter.isEnabled(itemPosition);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register directly on the wrapped adapter, so its notifyDataSetChanged
            // refreshes the grid.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
