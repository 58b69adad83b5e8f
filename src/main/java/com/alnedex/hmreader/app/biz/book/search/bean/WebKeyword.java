package com.alnedex.hmreader.app.biz.book.search.bean;

import com.iflytek.lab.util.StringUtils;

/**
 * What the user searches for: a keyword for the search engine, or a web address to open.
 */
public class WebKeyword {

    public String mContent;

    private boolean url;

    /** Null for blank text. */
    public static WebKeyword parse(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        WebKeyword keyword = new WebKeyword();
        keyword.mContent = text.trim();
        keyword.url = StringUtils.isUrl(keyword.mContent);
        return keyword;
    }

    public static WebKeyword fromHistory(WebSearchHistoryItem item) {
        return parse(item.getText());
    }

    public boolean isUrl() {
        return url;
    }
}
