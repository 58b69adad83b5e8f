/*
 * Reports paid-chapter events through BaseStatistics.report. Both events share chapterData, which
 * collects the bundle's params, the book's params, the page path and the chapter id into one map.
 * The price event then adds pa and the three prices as text.
 */
package com.alnedex.hmreader.app.biz.user.statistics;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

import java.util.HashMap;

/**
 * 付费章节的统计
 */
public class ChapterPayStatistics extends BaseStatistics {

    /** 拿到了章节的价格 */
    public static void logChapterPrice(String pagePath, IBook book, TextChapter chapter, Bundle bundle, String pa,
                                       float price, float finalPrice, float voucherPrice) {
        HashMap<String, String> data = chapterData(pagePath, book, chapter, bundle);
        // String.valueOf writes a null pa as the text "null" instead of failing.
        data.put("d_pa", String.valueOf(pa));
        // Prices are written with Float's text form: 0.5f becomes "0.5".
        data.put("d_price", String.valueOf(price));
        data.put("d_final_price", String.valueOf(finalPrice));
        data.put("d_voucher_price", String.valueOf(voucherPrice));
        report("CHAPTER_PRICE", data);
    }

    /** 章节要购买才能读 */
    public static void logChapterNeedBuy(IBook book, TextChapter chapter, String pagePath, Bundle bundle) {
        report("CHAPTER_NEED_BUY", chapterData(pagePath, book, chapter, bundle));
    }

    private static HashMap<String, String> chapterData(String pagePath, IBook book, TextChapter chapter, Bundle bundle) {
        HashMap<String, String> data = new HashMap<>();
        // Bundle params and book params go in first, so d_path and d_chapterid, put after them,
        // win if those keys were already present.
        putBundleParams(bundle, data);
        putBookParams(data, book);
        data.put("d_path", pagePath);
        data.put("d_chapterid", String.valueOf(chapter.getChapterId()));
        return data;
    }
}
