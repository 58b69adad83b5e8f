package com.alnedex.hmreader.app.biz.book.stats;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;

import java.util.HashMap;

/**
 * Statistics of page visits.
 */
public class PageLogger extends BaseStatistics {

    /** A visit of the page at this path, with the string values of the page's log bundle. */
    public static void logPage(String pagePath, Bundle bundle) {
        HashMap<String, String> data = new HashMap<>();
        putBundleParams(bundle, data);
        data.put("d_path", pagePath);
        report("PAGE_VIEW", data);
    }
}
