/*
 * Keeps a preference record of the last book file opened from another app, removed by
 * clearReadingRecord. Also reports book opens and imports as statistics events.
 */
package com.alnedex.hmreader.app.biz.book.helper;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 本地书籍的打开记录与导入统计
 */
public class BookHelper {

    /** Books imported from the device's storage. */
    public static final String SOURCE_LOCAL = "local";

    private static final String PREF_READING_RECORD = "local.reading.record";

    /** Keeps and reports the book file last opened from another app. */
    public static void recordOpen(String name, String ext, long size) {
        // Stored as name.ext|size; for example, name "novel", ext "txt" and size 2048 give
        // "novel.txt|2048", overwriting any earlier record.
        String record = name + "." + ext + "|" + size;
        PreferenceUtils.getInstance().putString(PREF_READING_RECORD, record);
        // The event carries the file name without the size suffix, and the size as a string.
        HashMap<String, String> data = new HashMap<>();
        data.put("d_file", name + "." + ext);
        data.put("i_size", String.valueOf(size));
        BaseStatistics.report("LOCAL_BOOK_OPEN", data);
    }

    /** Forgets the book file last opened from another app. */
    public static void clearReadingRecord() {
        PreferenceUtils.getInstance().remove(PREF_READING_RECORD);
    }

    /**
     * count arrives as a string and is reported unchanged.
     */
    public static void reportLocalBooks(String count, String source, List<LocalBook> books) {
        HashMap<String, String> data = new HashMap<>();
        data.put("i_count", count);
        data.put("d_source", source);
        // The imported books are reported as one string built from each book's name.
        data.put("d_books", ListUtils.toString(books, book -> book.name));
        BaseStatistics.report("LOCAL_BOOK_IMPORT", data);
    }
}
