/*
 * Shows search completions as rows with the keyword highlighted and an icon chosen by suggestion
 * type. Row clicks go to an optional listener set through setOnSuggestClickListener.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.lab.widget.HighLightTextView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseListAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.biz.book.bean.SuggestInfo;

import java.util.List;

/**
 * 搜索补全
 */
public class SearchSuggestAdapter extends BaseListAdapter<SuggestInfo> {
    private String keyword;
    /**
     * Loaded once in the constructor and shared by every row.
     */
    private Drawable searchIcon, authorIcon;
    private OnSuggestClickListener clickListener;

    SearchSuggestAdapter(Context context, List<SuggestInfo> suggests, String keyword) {
        super(context, suggests, R.layout.item_list_search_suggestion);
        this.keyword = keyword;
        searchIcon = context.getResources().getDrawable(R.drawable.btn_search_suggest_list);
        authorIcon = context.getResources().getDrawable(R.drawable.btn_search_author_tag);
    }

    @Override
    public void convert(ViewHolder holder, final SuggestInfo item, final int position) {
        RelativeLayout layout = (RelativeLayout) holder.getView(R.id.layout);
        HighLightTextView title = (HighLightTextView) layout.findViewById(R.id.key_word);
        ImageView icon = (ImageView) layout.findViewById(R.id.suggest_tag);
        View authorTag = layout.findViewById(R.id.tag_author);

        // Type "1" gets the search icon and no author tag; any other type, null included, is shown
        // as an author with the tag visible. Both branches set both views because rows may be
        // reused.
        if ("1".equals(item.type)) {
            icon.setImageDrawable(searchIcon);
            authorTag.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(authorIcon);
            authorTag.setVisibility(View.VISIBLE);
        }
        // Highlights the typed keyword inside the suggestion text.
        title.highLight(keyword, item.keyword);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored.
                if (clickListener != null) {
                    clickListener.onSuggestClick(item, position);
                }
            }
        });
    }

    public void setOnSuggestClickListener(OnSuggestClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the clicked suggestion and its list position.
     */
    public interface OnSuggestClickListener {
        void onSuggestClick(SuggestInfo info, int position);
    }
}
