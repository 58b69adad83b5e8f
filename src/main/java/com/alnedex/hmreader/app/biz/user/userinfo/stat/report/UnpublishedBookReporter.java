/*
 * Builds a new map for each call from the book's params and sends it through BaseStatistics as a
 * BOOK_UNPUBLISHED event.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.stat.report;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.bean.Book;

import java.util.HashMap;

/**
 * 统计用户书架上已下架的书
 */
public class UnpublishedBookReporter {

    public void report(Book book) {
        HashMap<String, String> data = new HashMap<>();
        BaseStatistics.putBookParams(data, book);
        BaseStatistics.report("BOOK_UNPUBLISHED", data);
    }
}
