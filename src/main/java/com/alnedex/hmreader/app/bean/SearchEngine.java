package com.alnedex.hmreader.app.bean;

import android.net.Uri;
import android.support.annotation.Keep;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * A web search engine: its address pattern holds "{keyword}" where the search text goes. The
 * configured extra words (which bias the results toward novels) go after the keyword.
 */
@Keep
public class SearchEngine {

    private static final String KEYWORD = "{keyword}";

    public String id;

    public String name;

    /** 1: a built-in icon by id; otherwise icon is the address of the icon. */
    public int iconType;

    public String icon;

    public String domain;

    public String urlPattern;

    public boolean isValid() {
        return StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)
                && urlPattern != null && urlPattern.contains(KEYWORD);
    }

    public boolean isBaidu() {
        String host = domain == null ? null : Uri.parse(domain).getHost();
        return host != null && (host.equals("baidu.com") || host.endsWith(".baidu.com"));
    }

    /** The search address for the keyword, the first extra word added after it. */
    public String build(String keyword, String[] extra) {
        String text = keyword;
        if (!ListUtils.isEmpty(extra) && StringUtils.isNotBlank(extra[0])) {
            text = keyword + " " + extra[0];
        }
        return urlPattern.replace(KEYWORD, encode(text));
    }

    /** As build, with one more query parameter. */
    public String buildEx(String keyword, String[] extra, String key, String value) {
        return Uri.parse(build(keyword, extra)).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    /**
     * The keyword of a search address of this engine, the extra words taken off; null for an
     * address of another engine or page.
     */
    public String parseKeyword(String url, String[] extra) {
        String prefix = prefix();
        if (url == null || prefix == null || !url.startsWith(prefix)) {
            return null;
        }
        String param = queryParameterOfKeyword();
        String text = param == null ? null : Uri.parse(url).getQueryParameter(param);
        if (StringUtils.isBlank(text)) {
            return null;
        }
        if (extra != null) {
            for (String word : extra) {
                if (StringUtils.isNotBlank(word) && text.endsWith(" " + word)) {
                    text = text.substring(0, text.length() - word.length() - 1);
                    break;
                }
            }
        }
        return text.trim();
    }

    /** Whether the address is a result page of one of the engines. */
    public static boolean isSearchResult(String url, List<SearchEngine> engines) {
        if (url != null && engines != null) {
            for (SearchEngine engine : engines) {
                String prefix = engine.prefix();
                if (prefix != null && url.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The part of the pattern before the keyword's query parameter value. */
    private String prefix() {
        int index = urlPattern == null ? -1 : urlPattern.indexOf(KEYWORD);
        return index < 0 ? null : urlPattern.substring(0, index);
    }

    /** The name of the query parameter that takes the keyword, as "wd" in "s?wd={keyword}". */
    private String queryParameterOfKeyword() {
        String prefix = prefix();
        if (prefix == null || !prefix.endsWith("=")) {
            return null;
        }
        int start = Math.max(prefix.lastIndexOf('?'), prefix.lastIndexOf('&')) + 1;
        return prefix.substring(start, prefix.length() - 1);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
