package com.iflytek.lab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks for its next page when it is scrolled to its end, with a footer telling
 * whether more is loading or all is loaded.
 */
public class AutoLoadMoreListView extends ListView {

    public interface OnLoadingMoreListener {
        void onLoading();
    }

    private OnLoadingMoreListener loadingMoreListener;
    private final TextView footerView;
    private boolean loadingMore;
    private boolean loadAll;

    public AutoLoadMoreListView(Context context) {
        this(context, null);
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setGravity(Gravity.CENTER);
        addFooterView(footerView, null, false);
        updateFooter();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the footer itself is the last item
                if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        if (!loadingMore && !loadAll && loadingMoreListener != null) {
            setLoadingMore(true);
            loadingMoreListener.onLoading();
        }
    }

    public void setOnLoadingMoreListener(OnLoadingMoreListener listener) {
        this.loadingMoreListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        updateFooter();
    }

    /** Whether every page is loaded, so no more are asked for. */
    public void setIsLoadAll(boolean loadAll) {
        this.loadAll = loadAll;
        updateFooter();
    }

    private void updateFooter() {
        footerView.setText(loadAll ? "已全部加载" : loadingMore ? "正在加载…" : "");
    }
}
