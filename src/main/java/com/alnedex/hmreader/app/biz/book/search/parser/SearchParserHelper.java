/*
 * Routes mobile search pages to the matching parser by URL prefix and drives paging in a WebView.
 * It recognizes exactly three prefixes: m.so.com, m.sm.cn and m.baidu.com search paths.
 */
package com.alnedex.hmreader.app.biz.book.search.parser;

import android.webkit.WebView;

import com.iflytek.streamplayer.utility.StringUtil;

public class SearchParserHelper {

    /**
     * Blank or unrecognized URLs give null without parsing. Otherwise the result is whatever the
     * chosen parser returns, which may also be null.
     */
    public static SearchResult parseForUrl(String url, String html) {
        SearchResult result = null;
        if (!StringUtil.isEmptyOrWhiteBlack(url)) {
            if (url.startsWith("https://m.so.com/s?")) {
                result = SoSearchParser.parse(html);
            } else if (url.startsWith("https://m.sm.cn/s?")) {
                result = SmSearchParser.parse(html);
            } else if (url.startsWith("https://m.baidu.com/s?")) {
                result = BaiduSearchParser.parse(html);
            }
        }
        return result;
    }

    /**
     * Paging works by injecting JavaScript that clicks the page's own load-more or pager element.
     * Baidu pages get no action here; the Baidu parser records nextPageUrl instead.
     */
    public static void loadNextPage(WebView webView) {
        String url = webView.getUrl();
        if (url.startsWith("https://m.so.com/s?")) {
            webView.loadUrl("javascript:document.getElementById(\"load-more\").click();");
        } else if (url.startsWith("https://m.sm.cn/s?")) {
            webView.loadUrl("javascript:document.getElementById(\"pager\").click()");
        } else if (url.startsWith("https://m.baidu.com/s?")) {
        }
    }

    public static boolean isSearchUrl(String url) {
        boolean result = false;
        if (!StringUtil.isEmptyOrWhiteBlack(url)) {
            if (url.startsWith("https://m.so.com/s?")) {
                result = true;
            } else if (url.startsWith("https://m.sm.cn/s?")) {
                result = true;
            } else if (url.startsWith("https://m.baidu.com/s?")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only for non-blank URLs with the Baidu prefix. The two negative checks never change the
     * outcome, because a URL with the Baidu prefix cannot start with either other prefix.
     */
    public static boolean isBaiduSearchUrl(String url){
        return !StringUtil.isEmptyOrWhiteBlack(url) && !url.startsWith("https://m.so.com/s?")
                && !url.startsWith("https://m.sm.cn/s?") && url.startsWith("https://m.baidu.com/s?");
    }
}
