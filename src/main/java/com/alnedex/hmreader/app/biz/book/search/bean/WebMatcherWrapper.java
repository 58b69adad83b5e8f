package com.alnedex.hmreader.app.biz.book.search.bean;

import com.alnedex.hmreader.app.biz.book.bean.model.WebsiteMatcher;

import java.util.List;

/**
 * The site rules in use and where they came from: the bundled resource (isLocal) or the server.
 */
public class WebMatcherWrapper {

    /** Null when no rules could be read. */
    public final List<WebsiteMatcher> mWebsiteMatchers;

    public final boolean isLocal;

    public WebMatcherWrapper(List<WebsiteMatcher> websiteMatchers, boolean isLocal) {
        this.mWebsiteMatchers = websiteMatchers;
        this.isLocal = isLocal;
    }
}
