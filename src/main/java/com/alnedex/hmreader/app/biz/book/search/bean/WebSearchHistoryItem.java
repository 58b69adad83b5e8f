package com.alnedex.hmreader.app.biz.book.search.bean;

import com.alnedex.hmreader.app.bean.WebSearchHistory;
import com.iflytek.lab.util.StringUtils;

/**
 * A row of the web search history: the stored keyword, which may be a typed web address.
 */
public class WebSearchHistoryItem {

    public WebSearchHistory mSearchHistory;

    private Boolean link;

    /** Whether the keyword is a web address; worked out once. */
    public boolean isLink() {
        if (link == null) {
            link = StringUtils.isUrl(getText());
        }
        return link;
    }

    public String getText() {
        return mSearchHistory == null ? null : mSearchHistory.keyword;
    }
}
