/*
 * Reports a chapter change during listening, with the book's parameters and the page path.
 */
package com.alnedex.hmreader.app.biz.book.stat;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.bean.IBook;

import java.util.HashMap;

/**
 * 听书统计
 */
public class ListenStats extends BaseStatistics {

    /** 听书时换了章节 */
    public static void onChapterChanged(String pagePath, IBook book) {
        HashMap<String, String> data = new HashMap<>();
        putBookParams(data, book);
        // Put after the book parameters, so this path wins over any d_path they contain.
        data.put("d_path", pagePath);
        report("LISTEN_CHAPTER_CHANGED", data);
    }
}
