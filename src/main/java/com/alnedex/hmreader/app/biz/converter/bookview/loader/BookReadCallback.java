/*
 * Receives reading events from a BookReadModel: a renderer reset, page and chapter changes, and a
 * request to charge for a chapter along with the PayCallback that completes that purchase.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.PayCallback;

public interface BookReadCallback {

    void onReset();

    void onChapterPageChanged(ICatalogItem chapterA, int pageIndexA, ICatalogItem chapterB, int pageIndexB, boolean validChapter);

    void onChapterChanged(ICatalogItem newChapter, ICatalogItem oldChapter);

    void onChargeRequired(BookReadModel model, IChapter chapter, EpubChargeInfo priceInfo, int freeDuration, PayCallback callback);

}
