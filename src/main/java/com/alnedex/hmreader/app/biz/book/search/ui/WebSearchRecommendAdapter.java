/*
 * Shows recommended web book sources for a keyword, followed by one footer row for loading more.
 * getItemCount adds one for the footer, and getItemViewType marks positions inside the list as
 * type 1 and the rest as type 2. onCreateViewHolder and onBindViewHolder switch on those two
 * types. The footer's click handler and every footer bind share the expanded flag, which
 * updateData resets.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.search.bean.WebBookSource;

import java.util.List;

public class WebSearchRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<WebBookSource> sources;
    private String keyword;
    private RecommendActionListener listener;
    private LayoutInflater inflater;
    /**
     * Holds the most recently created footer holder.
     */
    private LoadMoreViewHolder footerHolder;
    /**
     * Set when the more row is tapped and reset by updateData; passed to the footer each time it
     * is bound.
     */
    private boolean expanded;

    public WebSearchRecommendAdapter(Context context, List<WebBookSource> sources, String keyword, RecommendActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sources = sources;
        this.keyword = keyword;
        this.listener = listener;
    }

    /**
     * Does not notify the RecyclerView, so the caller has to trigger a refresh before the new list
     * shows.
     */
    public void updateData(List<WebBookSource> sources, String keyword) {
        this.expanded = false;
        this.sources = sources;
        this.keyword = keyword;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than 1 or 2 yields null; getItemViewType returns only these two.
        if (viewType == 1) {
            viewHolder = new SourceViewHolder(inflater.inflate(R.layout.adapter_websearch_recomresult, null));
        } else if (viewType == 2) {
            footerHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.adapter_websearch_recomresult_more, null));
            viewHolder = footerHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 1) {
            if (position >= 0 && position < sources.size()) {
                final WebBookSource bookSource = sources.get(position);
                if (bookSource != null) {
                    SourceViewHolder srcHolder = (SourceViewHolder) holder;
                    if (StringUtil.isNotEmpty(bookSource.name)) {
                        SpannableString name = new SpannableString(bookSource.name);
                        ForegroundColorSpan spNormalTxt = new ForegroundColorSpan(context.getResources().getColor(R.color.blur_normal));
                        // Colors only the first occurrence of the keyword; for example, the name
                        // "abcabc" with keyword "bc" gets a span from 1 to 3, end exclusive.
                        if (StringUtil.isNotEmpty(keyword)) {
                            int idx = bookSource.name.indexOf(keyword);
                            if (idx >= 0) {
                                name.setSpan(spNormalTxt, idx, idx + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                        srcHolder.nameView.setText(name);
                    } else {
                        srcHolder.nameView.setText("");
                    }
                    // The site is inserted into the websearch_recomresult_src format string.
                    srcHolder.sourceView.setText(String.format(context.getString(R.string.websearch_recomresult_src), bookSource.site));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onSourceClick(bookSource);
                            }
                        }
                    });
                }
            }
        } else if (type == 2) {
            final LoadMoreViewHolder lmHolder = (LoadMoreViewHolder) holder;
            lmHolder.loadMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                    // The flag is set after the listener runs and applied to this holder at once,
                    // so the footer changes without waiting for a rebind.
                    expanded = true;
                    lmHolder.setLoading(expanded);
                }
            });
            lmHolder.setLoading(expanded);
        }
    }

    @Override
    public int getItemCount() {
        // A null list still yields 1, the footer alone; for example, 4 sources give 5 rows.
        return sources != null ? sources.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(final int position) {
        // An empty or null list makes every position a footer; otherwise positions 0 to size minus
        // one are sources.
        return ListUtils.isNotEmpty(sources) && position < (sources != null ? sources.size() : 0) ? 1 : 2;
    }

    /**
     * onSourceClick is called from source rows and onMoreClick from the footer.
     */
    public interface RecommendActionListener {
        void onSourceClick(WebBookSource source);

        void onMoreClick();

        void onCloseClick();
    }

}
