/*
 * Decides how to buy one TextChapter, using the account state held by BasePurchaseTask. For
 * book-charged or EPUB books, a vipStatus of 3 reports code 1 at once; otherwise the whole-book
 * buy screen opens. For other books, saved auto-buy settings and a balance check either place the
 * order directly or open the chapter buy screen. Results go to an optional PurchaseResultListener
 * as codes: 1 on a successful order or screen result, 2 on a non-OK screen result or from
 * onFinished, 3 when a direct order fails.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.bean.BuyBookInfo;
import com.alnedex.hmreader.app.biz.user.bean.BuyChapterInfo;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.repository.local.AutoBuyApi;
import com.alnedex.hmreader.app.biz.user.pay.api.order.OrderApi;
import com.alnedex.hmreader.app.biz.user.pay.task.base.BasePurchaseTask;
import com.alnedex.hmreader.app.biz.user.pay.ui.BuyActivity;
import com.alnedex.hmreader.app.rx.ApiResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ChapterPurchaseTask extends BasePurchaseTask {

    /**
     * Supplies the price fields for the balance check and the id for the direct order.
     */
    private TextChapter chapter;
    private Bundle extras;

    private PurchaseResultListener resultListener;

    public ChapterPurchaseTask(HMBaseActivity activity, Book book, int startChapterId, TextChapter chapter, Bundle extras) {
        super(activity, book, startChapterId, "加载信息出错");
        this.chapter = chapter;
        this.extras = extras;
    }

    /**
     * Returns this so it can be chained after the constructor. The listener is optional, and every
     * use checks it for null.
     */
    public ChapterPurchaseTask setResultListener(PurchaseResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    @Override
    protected void checkPurchase(HMBaseActivity activity, int vipStatus) {
        if (book.isChargeByBook() || book.isEpubBook()) {
            if (vipStatus == 3) {
                if (resultListener != null) {
                    resultListener.onResultCode(1);
                }
            } else {
                showBuyScreen();
            }

        } else {
            // Any failure of the auto-buy lookup falls back to the buy screen, and both outcomes
            // are handled on the main thread because they open UI.
            AutoBuyApi.getInstance()
                    .getAutoBuyInfo(book.getBookId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AutoBuyInfo>() {
                        @Override
                        public void accept(AutoBuyInfo autoBuyInfo) throws Exception {
                            if (AutoBuyInfo.isAutoBuy(autoBuyInfo) && isBalanceEnough()) {
                                orderChapter();
                            } else {
                                showBuyScreen();
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showBuyScreen();
                        }
                    });
        }
    }

    @Override
    protected void onFinished() {
        // After the base class finishes, the listener receives code 2.
        super.onFinished();
        if (resultListener != null) {
            resultListener.onResultCode(2);
        }
    }

    /**
     * An unparsable price counts as 0, while a missing promotion price or voucher counts as -1.
     * The promotion price is used unless it is -1 or equal to the price. For price "30", promotion
     * "20", voucher "5" and balance 15, 15 + 5 = 20 is not below 20, so it returns true. A missing
     * voucher enters the sum as -1.
     */
    private boolean isBalanceEnough() {
        float price = NumberUtils.parseFloat(chapter.price, 0.0F);
        float promotionPrice = NumberUtils.parseFloat(chapter.promotionPrice, -1.0F);
        float voucherDeduct = NumberUtils.parseFloat(chapter.vouDeduct, -1.0F);
        float currentPay = promotionPrice == -1 || price == promotionPrice ? price : promotionPrice;
        if (wallet.balance + voucherDeduct < currentPay) {
            return false;
        }
        return true;
    }

    private void orderChapter() {
        if (resultListener != null) {
            // Only the direct-order path raises the loading state.
            resultListener.onLoadingChanged(true);
        }
        OrderApi.buyChapter(UserManager.getUser().getUserId(), book.bookId, String.valueOf(chapter.getChapterId()), 1, 1, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<OrderChapterInfo>>() {
                    @Override
                    public void accept(ApiResult<OrderChapterInfo> result) throws Exception {
                        if (resultListener != null) {
                            // A non-success result and a thrown error both report code 3.
                            if (result.success()) {
                                resultListener.onResultCode(1);
                            } else {
                                resultListener.onResultCode(3);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (resultListener != null) {
                            resultListener.onResultCode(3);
                        }
                    }
                });
    }

    private HMBaseActivity getActivity() {
        HMBaseActivity activity = activityRef.get();
        // An activity that is gone, finishing or destroyed yields null, so no screen is opened on
        // it.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    private void showBuyScreen() {
        final HMBaseActivity activity = getActivity();
        // Returns without notifying the listener, so a closed activity produces no result code
        // here.
        if (activity == null) {
            return;
        }
        if (resultListener != null) {
            resultListener.onLoadingChanged(false);
        }
        // Uses the same branch as checkPurchase to pick the whole-book screen over the chapter
        // screen.
        if (book.isChargeByBook() || book.isEpubBook()) {
            BuyBookInfo bookInfo = new BuyBookInfo();
            bookInfo.setBook(book)
                    .setBalance(wallet)
                    .setVipStatus(vipStatus)
                    .setStartChapterId(startChapterId)
                    .setVipDiscount(vipDiscount)
                    .setBookChargeInfo(bookChargeInfo)
                    .setEPubChargeInfo(ePubChargeInfo)
                    .setTextChapter(chapter);
            BuyActivity.buyBook(activity, bookInfo, extras, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultListener != null) {
                        // Both buy screens map RESULT_OK to 1 and any other result to 2.
                        if (resultCode == Activity.RESULT_OK) {
                            resultListener.onResultCode(1);
                        } else {
                            resultListener.onResultCode(2);
                        }
                    }
                }
            });

        } else {
            BuyChapterInfo chapterInfo = new BuyChapterInfo();
            chapterInfo.setBook(book)
                    .setTextChapter(chapter)
                    .setBalance(wallet)
                    .setVipStatus(vipStatus)
                    .setVipDiscount(vipDiscount)
                    .setScopes(scopes)
                    .setSelIndex(selIndex);
            BuyActivity.buyChapter(activity, chapterInfo, extras, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultListener != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            resultListener.onResultCode(1);
                        } else {
                            resultListener.onResultCode(2);
                        }
                    }
                }
            });
        }
    }

    public interface PurchaseResultListener {

        void onResultCode(int resultCode);

        void onLoadingChanged(boolean isLoading);

    }
}
