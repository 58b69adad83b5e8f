/*
 * Reports the events of the web search flow. Each method sends a fixed event id and a fresh map of
 * "d_"-prefixed parameters to the inherited report. The calls are independent: none keeps state or
 * needs another call before it.
 */
package com.alnedex.hmreader.app.biz.book.stat;

import android.support.v4.app.Fragment;

import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.bean.WebBook;

import java.util.HashMap;

/**
 * Statistics of the web search: the input, the searches, the pages opened and reader mode.
 */
public class BookSearchTracker extends BaseStatistics {

    public static void trackInputFocus() {
        // An empty map, not null, is sent for an event without parameters.
        report("WEB_SEARCH_INPUT", new HashMap<String, String>());
    }

    /** Where the search started, e.g. "2" for the web search screen. */
    public static void trackSearchSource(String source) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_source", source);
        report("WEB_SEARCH_SOURCE", data);
    }

    public static void trackSearch(String engineId, String keyword) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_engine", engineId);
        data.put("d_keyword", keyword);
        report("WEB_SEARCH", data);
    }

    public static void trackPageUrl(String url) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_url", url);
        report("WEB_SEARCH_PAGE", data);
    }

    public static void trackReaderMode(Fragment fragment, String url, WebBook book) {
        HashMap<String, String> data = new HashMap<>();
        // The page path is added only for BaseFragment2 pages; other fragments, or a null
        // fragment, leave d_path out.
        if (fragment instanceof BaseFragment2) {
            data.put("d_path", ((BaseFragment2) fragment).getPagePath());
        }
        data.put("d_url", url);
        // The book's parameters are written after d_url, so a d_url among them would replace the
        // page url.
        putBookParams(data, book);
        report("WEB_READER_MODE", data);
    }

    public static void onClipboardUrlOpened(String url) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_url", url);
        report("CLIPBOARD_URL_OPEN", data);
    }

    public static void onClipboardUrlDismissed(String url) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_url", url);
        report("CLIPBOARD_URL_DISMISS", data);
    }
}
