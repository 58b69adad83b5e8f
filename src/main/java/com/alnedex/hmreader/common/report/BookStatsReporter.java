/*
 * Sends one BOOK_DELETE statistics event carrying the ids of books deleted from the shelf, through
 * a single shared instance.
 */
package com.alnedex.hmreader.common.report;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.bean.Book;
import com.iflytek.lab.util.ListUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 书籍统计：从书架删除的书城书籍
 */
public class BookStatsReporter {

    private static final BookStatsReporter INSTANCE = new BookStatsReporter();

    public static BookStatsReporter getInstance() {
        return INSTANCE;
    }

    /** Reports the store books taken off the shelf; nothing for an empty list. */
    public void report(List<Book> deletedBooks) {
        if (ListUtils.isEmpty(deletedBooks)) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        // d_bookids is the list joined by ListUtils.toString from each book's bookId.
        data.put("d_bookids", ListUtils.toString(deletedBooks, book -> book.bookId));
        BaseStatistics.report("BOOK_DELETE", data);
    }
}
