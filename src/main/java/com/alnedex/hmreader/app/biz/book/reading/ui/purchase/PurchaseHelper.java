package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.PurchaseInfo;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BuyChapterValidator;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;

/**
 * 阅读页发起的购买：EPub 整书、一个付费章节，或加载时带购买参数的章节。
 * 购买页面属于支付部分，本版本没有；购买未完成，章节仍为付费页，回调得到开始与结束。
 */
public class PurchaseHelper {

    public static void showPurchase(HMBaseActivity activity, Book book, EpubChargeInfo chargeInfo,
                                    PurchaseInfo purchaseInfo, Bundle extras) {
        unpaid(purchaseInfo);
    }

    public static void showPurchase(HMBaseActivity activity, Book book, TextChapter chapter,
                                    PurchaseInfo purchaseInfo, Bundle extras) {
        unpaid(purchaseInfo);
    }

    public static void showPurchase(HMBaseActivity activity, Book book, BuyChapterValidator validator,
                                    PurchaseInfo purchaseInfo, Bundle extras) {
        unpaid(purchaseInfo);
    }

    private static void unpaid(PurchaseInfo purchaseInfo) {
        purchaseInfo.callback.onPayStart();
        purchaseInfo.callback.onPayEnd();
    }
}
