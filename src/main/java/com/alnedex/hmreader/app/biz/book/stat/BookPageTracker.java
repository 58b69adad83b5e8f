package com.alnedex.hmreader.app.biz.book.stat;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;

import java.util.HashMap;

/**
 * Statistics of the web pages shown: when a page comes up and when it goes.
 */
public class BookPageTracker extends BaseStatistics {

    public static void pageStart(String path, String url) {
        report("WEB_PAGE_START", params(path, url));
    }

    public static void pageEnd(String path, String url) {
        report("WEB_PAGE_END", params(path, url));
    }

    private static HashMap<String, String> params(String path, String url) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_path", path);
        data.put("d_url", url);
        return data;
    }
}
