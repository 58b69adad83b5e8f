/*
 * Static helpers that report page visits and timed events through the inherited report, building
 * event ids from the names they are given.
 */
package com.alnedex.hmreader.app.biz.book.stats;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.bean.IBook;

import java.util.HashMap;

/**
 * Statistics of page visits.
 */
public class PageLogger extends BaseStatistics {

    /** A visit of the page at this path, with the string values of the page's log bundle. */
    public static void logPage(String pagePath, Bundle bundle) {
        HashMap<String, String> data = new HashMap<>();
        putBundleParams(bundle, data);
        // Set after the bundle's values, so a d_path in the bundle is replaced by this path.
        data.put("d_path", pagePath);
        report("PAGE_VIEW", data);
    }

    /** 进入页面 */
    public static void onPageStart(String pageName) {
        // The page name becomes part of the event id, e.g. "Home" gives "PAGE_START_Home".
        report("PAGE_START_" + pageName, new HashMap<String, String>());
    }

    /** 离开页面 */
    public static void onPageEnd(String pageName) {
        report("PAGE_END_" + pageName, new HashMap<String, String>());
    }

    /** 一次事件 */
    public static void onEvent(String eventId, HashMap<String, String> params) {
        // The caller's map is passed on as given.
        report(eventId, params);
    }

    /** 持续事件开始 */
    public static void onEventStart(String eventId, HashMap<String, String> params) {
        report(eventId + "_START", params);
    }

    /** 持续事件结束 */
    public static void onEventEnd(String eventId) {
        // The end event carries no parameters, even when the start event had some.
        report(eventId + "_END", new HashMap<String, String>());
    }

    /** 书籍的统计参数 */
    public static HashMap<String, String> buildParams(IBook book) {
        // Returns a new map the caller can extend before passing it to onEvent or onEventStart.
        HashMap<String, String> data = new HashMap<>();
        putBookParams(data, book);
        return data;
    }
}
