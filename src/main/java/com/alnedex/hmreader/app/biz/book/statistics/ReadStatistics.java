/*
 * Reports the first-launch intro events under fixed ids, each with its own small parameter map.
 */
package com.alnedex.hmreader.app.biz.book.statistics;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;

import java.util.HashMap;
import java.util.List;

/**
 * 首次启动引导（介绍页、协议、阅读偏好）的统计事件
 */
public class ReadStatistics extends BaseStatistics {

    public static void logIntroPage(int position) {
        HashMap<String, String> data = new HashMap<>();
        // The position is sent as its decimal text, e.g. 0 becomes "0".
        data.put("d_page", String.valueOf(position));
        report("FT00001", data);
    }

    public static void logAgreement(String agree) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_agree", agree);
        report("FT00002", data);
    }

    public static void logSkipIntro() {
        report("FT00003", new HashMap<String, String>());
    }

    public static void logAgreeClick() {
        report("FT00004", new HashMap<String, String>());
    }

    public static void logPreferences(String result, List<Integer> failedBooks) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_result", result);
        // The list is sent as its string form, e.g. "[3, 7]", or as "null" for a null list.
        data.put("d_failed", String.valueOf(failedBooks));
        report("FT00005", data);
    }
}
