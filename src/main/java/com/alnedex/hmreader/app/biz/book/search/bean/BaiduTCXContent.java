package com.alnedex.hmreader.app.biz.book.search.bean;

/**
 * A chapter page read through the Baidu transcoder: its title, text and the links to the
 * chapters around it, taken the same way as from any page without rules.
 */
public class BaiduTCXContent {

    public static class BaiduTCXResult {
        public String title;
        public String prevUrl;
        public String nextUrl;
        public String content;
    }

    /** Null when the page holds no text. */
    public static BaiduTCXResult parse(String url, String html) {
        HMWebFallback fallback = HMWebFallback.parse(url, html);
        if (fallback == null) {
            return null;
        }
        BaiduTCXResult result = new BaiduTCXResult();
        result.title = fallback.mTitle;
        result.prevUrl = fallback.mPrevPageUrl;
        result.nextUrl = fallback.mNextPageUrl;
        result.content = fallback.mContent;
        return result;
    }
}
