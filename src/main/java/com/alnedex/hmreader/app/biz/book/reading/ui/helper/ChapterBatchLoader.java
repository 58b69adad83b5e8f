/*
 * Prefetches a window of upcoming chapters from the catalog, and logs price and purchase-need
 * statistics as each chapter's data comes back. prefetchChapters creates a prefetcher from the
 * book when none is given, and always returns the one it used, so callers should keep that
 * instance for the next call. Nothing is fetched when there is no network, when the catalog list
 * is empty, or when the start index is negative. In those cases the returned prefetcher, new or
 * passed in, is untouched.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.helper;

import android.os.Bundle;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.anchorplay.BookmarkManager;
import com.alnedex.hmreader.app.biz.book.reading.model.loader.ChapterPrefetcher;
import com.alnedex.hmreader.app.biz.user.statistics.ChapterPayStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapter batch load controller
 */
public class ChapterBatchLoader {
    /**
     * The window size: at most this many catalog entries, starting at currentCId, go into one
     * prefetch call.
     */
    private static final int CHAPTER_COUNT = 6; // 一次性拉取章节个数

    public static ChapterPrefetcher prefetchChapters(final BaseFragment2 fragment, ChapterPrefetcher loader, IBook book, ICatalog catalog, int currentCId) {
        if (loader == null) {
            loader = BookmarkManager.createChapterPrefetcher(book);
        }
        // 网络可用
        if (IflyHelper.isConnectNetwork(fragment.getContext()) && !ListUtils.isEmpty(catalog.getCatalog())) {
            final int catalogSize = catalog.size();
            // currentCId is used directly as a zero-based catalog index and the loop start.
            if (currentCId >= 0) {
                List<ICatalogItem> itemList = new ArrayList<>();
                // 与总章节数比较，决定本次需要拉取的章节个数
                int endCid = currentCId + CHAPTER_COUNT < catalogSize ? currentCId + CHAPTER_COUNT : catalogSize;
                // With 20 entries and currentCId 17, endCid is 20, so indexes 17 to 19 are
                // fetched. currentCId 3 gives 3 to 8. A start at or past the end gives an empty
                // list, and no prefetch is made.
                for (int index = currentCId; index < endCid; index++) {
                    itemList.add(catalog.get(index));
                }
                if (!ListUtils.isEmpty(itemList)) {
                    // Page path and log bundle are read now, so every callback logs against the
                    // fragment's values at request time.
                    final String pagePath = fragment.getPagePath();
                    final Bundle logBundle = fragment.getLogBundle();
                    loader.prefetch(itemList, new ChapterPrefetcher.Callback() {
                        @Override
                        public void onChapterPriceReady(IBook book, TextChapter chapter, String pa) {
                            // Missing or unreadable voucher and base prices become 0. The
                            // promotion price defaults to -1, which marks no promotion.
                            float voucherPrice = NumberUtils.parseFloat(chapter.vouDeduct, 0f);
                            float price = NumberUtils.parseFloat(chapter.price, 0f);
                            float promotionPrice = NumberUtils.parseFloat(chapter.promotionPrice, -1f);
                            // A price of "8" with no promotion logs a finalPrice of 8. With a
                            // promotionPrice of "5" it logs 5, while price is still logged as 8.
                            float finalPrice = promotionPrice == -1 ? price : promotionPrice;
                            ChapterPayStatistics.logChapterPrice(pagePath, book, chapter, logBundle, pa, price, finalPrice, voucherPrice);
                        }

                        @Override
                        public void onChapterNeedBuy(IBook book, TextChapter chapter) {
                            ChapterPayStatistics.logChapterNeedBuy(book, chapter, pagePath, logBundle);
                        }
                    });
                }
            }
        }

        return loader;
    }
}
