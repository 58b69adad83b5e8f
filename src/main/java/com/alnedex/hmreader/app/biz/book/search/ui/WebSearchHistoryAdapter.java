/*
 * Lists web search history with one extra row at the end for clearing the input history. getCount
 * and the filter both report the item count plus one, and getView treats the position equal to the
 * list size as that extra row. A row's delete icon only notifies the listener given at
 * construction, while onHistoryItemClick removes a row by position and refreshes the list.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseSimpleAdapter;
import com.alnedex.hmreader.app.biz.book.search.bean.WebSearchHistoryItem;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.config.AppUrls;

import java.util.List;

public class WebSearchHistoryAdapter extends BaseSimpleAdapter<WebSearchHistoryItem> implements Filterable {
    private OnHistoryItemClickListener clickListener;

    public WebSearchHistoryAdapter(Context context, List<WebSearchHistoryItem> searchHistory, OnHistoryItemClickListener clickListener) {
        super(context, searchHistory);
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // An empty or null list gives 0, so the clear row never appears on its own; for example, 3
        // items give 4 rows, with the clear row at position 3.
        return ListUtils.isEmpty(dataList) ? 0 : dataList.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HistoryViewHolder holder;
        if (convertView == null) {
            // Both row kinds share one layout, so a recycled view can be bound as either kind.
            view = inflater.inflate(R.layout.adapter_web_search_history, null);
            holder = new HistoryViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (HistoryViewHolder) view.getTag();
        }
        // The position just past the last item is the clear row.
        if (position == ListUtils.size(dataList)) {
            holder.bindClearButton(this);
        } else {
            holder.bindItem(dataList.get(position), position, this);
        }
        return view;
    }

    /** Drops the row of a deleted history item. */
    public void onHistoryItemClick(int position) {
        // A null list or an out-of-range position does nothing.
        if (dataList != null && position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The constraint is not used: the whole list is returned unchanged, counted by the
                // same rule as getCount.
                results.values = dataList;
                results.count = ListUtils.isEmpty(dataList) ? 0 : dataList.size() + 1;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                dataList = (List<WebSearchHistoryItem>) results.values;
                // A zero count, which comes from an empty list, invalidates the list view instead
                // of refreshing it.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * The view holder of a search history item.
     */
    private static final class HistoryViewHolder {
        private ImageView typeIcon;
        private TextView textView;
        private ImageView deleteIcon;
        private TextView guideText;

        public HistoryViewHolder(View rootView) {
            typeIcon = (ImageView) rootView.findViewById(R.id.history_type);
            textView = (TextView) rootView.findViewById(R.id.history_text);
            deleteIcon = (ImageView) rootView.findViewById(R.id.history_delete);
            guideText = (TextView) rootView.findViewById(R.id.tv_guide_listen_webpage);
        }

        /**
         * 绑定一条历史数据
         *
         * @param item 历史数据
         */
        public void bindItem(final WebSearchHistoryItem item, final int index, final WebSearchHistoryAdapter adapter) {
            // Each bind sets the visibility of every view, since the holder may last have been
            // bound as the clear row.
            typeIcon.setVisibility(View.VISIBLE);
            if (item.isLink()) {
                typeIcon.setImageResource(R.drawable.web_history_type_link);
            } else {
                typeIcon.setImageResource(R.drawable.web_history_type_keyword);
            }
            deleteIcon.setVisibility(View.VISIBLE);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setText(item.getText());
            // index is captured at bind time and passed to the listener together with the item.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.clickListener != null) {
                        adapter.clickListener.onHistoryItemClick(index, item);
                    }
                }
            });
            guideText.setVisibility(View.GONE);
        }

        /**
         * 绑定到“清空搜索记录”按钮
         *
         * @param adapter 适配器实例
         */
        public void bindClearButton(final WebSearchHistoryAdapter adapter) {
            // Hides both icons and centers the text, so the same layout reads as a single button.
            typeIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            textView.setGravity(Gravity.CENTER);
            textView.setText("清空输入历史");
            guideText.setVisibility(View.GONE);
            guideText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HMWebViewActivity.start(adapter.context, "听网页教程", AppUrls.getListenWebPageGuideUrl());
                }
            });
        }
    }

    /**
     * Called from a row's delete icon with that row's position and item.
     */
    public interface OnHistoryItemClickListener {
        void onHistoryItemClick(int position, WebSearchHistoryItem item);
    }
}
