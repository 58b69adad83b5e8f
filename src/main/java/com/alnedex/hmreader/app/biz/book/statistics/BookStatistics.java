package com.alnedex.hmreader.app.biz.book.statistics;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;

import java.util.HashMap;

/**
 * Statistics of the book search.
 */
public class BookStatistics extends BaseStatistics {

    /** A tap on the result at this position of the search for the keyword. */
    public static void recordSearchClick(String path, String keyword, int position, String bookId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_path", path);
        data.put("d_keyword", keyword);
        data.put("d_position", String.valueOf(position));
        data.put("d_bookid", bookId);
        report("SEARCH_RESULT_CLICK", data);
    }

    /** Play or pause pressed on the headset. */
    public static void logHeadsetPlayPause() {
        report("HEADSET_PLAY_PAUSE", new HashMap<String, String>());
    }

    /** A sleep timer chosen: "cpt" end of chapter, or the minutes. */
    public static void logTimer(String timer) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_timer", timer);
        report("LISTEN_TIMER", data);
    }

    /** Next pressed on the headset. */
    public static void logHeadsetNext() {
        report("HEADSET_NEXT", new HashMap<String, String>());
    }
}
