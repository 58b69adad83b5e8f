/*
 * Routes purchases started from the reading page. The three showPurchase overloads differ by what
 * is bought: EPub charge info goes straight to unpaid, while a chapter, or the chapter a validator
 * holds, goes to buyChapter. onPayStart is always called first. onPayEnd follows either when the
 * purchase task reports a result other than 1, or when the reloaded chapter arrives, with
 * onPaySuccess before it only if the reload succeeded.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.PurchaseInfo;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BuyChapterValidator;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 阅读页发起的购买：EPub 整书、一个付费章节，或加载时带购买参数的章节。
 * 章节由 ChapterPurchaseTask 自动订购或打开购买页；EPub 整书的购买页本版本没有，回调只得到开始与结束。
 */
public class PurchaseHelper {

    public static void showPurchase(HMBaseActivity activity, Book book, EpubChargeInfo chargeInfo,
                                    PurchaseInfo purchaseInfo, Bundle extras) {
        unpaid(purchaseInfo);
    }

    public static void showPurchase(HMBaseActivity activity, Book book, TextChapter chapter,
                                    PurchaseInfo purchaseInfo, Bundle extras) {
        buyChapter(activity, book, chapter, purchaseInfo, extras);
    }

    public static void showPurchase(HMBaseActivity activity, Book book, BuyChapterValidator validator,
                                    PurchaseInfo purchaseInfo, Bundle extras) {
        // Buys the chapter the validator carries, the same way as a chapter passed directly.
        buyChapter(activity, book, validator.chapter, purchaseInfo, extras);
    }

    /** Auto-buy with the balance when the user set it for the book, else the buy page. */
    private static void buyChapter(HMBaseActivity activity, final Book book, final TextChapter chapter,
                                   final PurchaseInfo purchaseInfo, Bundle extras) {
        // onPayStart fires before the task starts, so the caller can show progress while it runs.
        purchaseInfo.callback.onPayStart();
        new ChapterPurchaseTask(activity, book, chapter.getChapterId(), chapter, extras)
                .setResultListener(new ChapterPurchaseTask.PurchaseResultListener() {
                    @Override
                    public void onResultCode(int resultCode) {
                        // Only result code 1 counts as bought; any other code ends the purchase
                        // without a success call.
                        if (resultCode == 1) {
                            paid(book, chapter, purchaseInfo);
                        } else {
                            purchaseInfo.callback.onPayEnd();
                        }
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }
                }).start();
    }

    /** The chapter bought goes on as the server gives it now: with its text, no longer to buy. */
    private static void paid(Book book, TextChapter chapter, final PurchaseInfo purchaseInfo) {
        // Reloads the chapter on an io thread so the caller gets the text the server now gives for
        // the bought chapter; the result comes back on the main thread.
        CatalogRepository.of(book).loadChapter(book, chapter.getChapterInfo())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<IChapter>>() {
                    @Override
                    public void accept(DTO<IChapter> dto) throws Exception {
                        if (dto.success()) {
                            // The reloaded chapter is handed on as a TextChapter, and a failed
                            // load skips onPaySuccess but still ends the purchase.
                            purchaseInfo.callback.onPaySuccess((TextChapter) dto.data, null);
                        }
                        purchaseInfo.callback.onPayEnd();
                    }
                }, RxUtils.noThrow());
    }

    /**
     * Start and end are called back to back, so a caller waiting for onPayEnd is released at once.
     */
    private static void unpaid(PurchaseInfo purchaseInfo) {
        purchaseInfo.callback.onPayStart();
        purchaseInfo.callback.onPayEnd();
    }
}
