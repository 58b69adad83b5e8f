/*
 * Runs a purchase by opening the buy screen, either for the whole book or for a chapter depending
 * on isChargeByBook. The screen is built from the controller's buyChapterValidator parameters. The
 * outcome goes to the PayCallback: onStart first, then on success either PostBuyAction (type 1
 * books) or onPurchased(null, null), otherwise onCancel, with the chapter path calling
 * onPurchaseFailed(null) before it. The PostBuyAction is created on first need and reused
 * afterwards.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.converter.BuyBookConverter;
import com.alnedex.hmreader.app.biz.book.reading.ui.purchase.controller.ReadingController;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BuyChapterValidator;
import com.alnedex.hmreader.app.biz.user.pay.callback.PayCallback;
import com.alnedex.hmreader.app.biz.user.pay.ui.BuyActivity;

public class BuyFlowHandler implements BuyFlow {

    /**
     * Read at each purchase for its buyChapterValidator, whose parameters must already be filled
     * in.
     */
    private final ReadingController controller;

    /**
     * Created on the first successful purchase of a type 1 book and reused for later ones.
     */
    private PostBuyAction followUp;

    BuyFlowHandler(ReadingController controller) {
        this.controller = controller;
    }

    @Override
    public void purchase(HMBaseActivity activity, IBook book, IChapter chapter, int pos, PayCallback callback, Bundle extras) {
        startPurchase(activity, book, chapter, pos, callback, extras);
    }

    private void startPurchase(final HMBaseActivity activity, final IBook book, final IChapter chapter, final int pos, final PayCallback callback, final Bundle extras) {
        // The cast needs a Book; any other IBook implementation throws ClassCastException here,
        // before onStart.
        final Book realBook = (Book) book;
        if (callback != null) {
            // onStart fires before the screen opens, even if the user later cancels.
            callback.onStart();
        }
        BuyChapterValidator validator = controller.buyChapterValidator;
        if (realBook.isChargeByBook()) {
            BuyActivity.buyBook(activity, BuyBookConverter.toBuyBookInfo(validator.params), extras, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // With a null callback the result is ignored entirely, including the
                    // PostBuyAction step.
                    if (callback != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            // Type 1 books hand the same arguments, callback included, on to
                            // PostBuyAction instead of reporting onPurchased here.
                            if (book.getType() == 1) {
                                if (BuyFlowHandler.this.followUp == null) {
                                    BuyFlowHandler.this.followUp = new PostBuyAction();
                                }
                                BuyFlowHandler.this.followUp.execute(activity, book, chapter, pos, callback, extras);
                            } else {
                                if (callback != null) {
                                    callback.onPurchased(null, null);
                                }
                            }

                        } else {
                            // The whole-book path reports only onCancel on a non-OK result.
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }
                    }
                }
            });
        } else {
            BuyActivity.buyChapter(activity, BuyBookConverter.toBuyChapterInfo(validator.params,  validator.chapterParams), extras, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (callback != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            if (book.getType() == 1) {
                                if (BuyFlowHandler.this.followUp == null) {
                                    BuyFlowHandler.this.followUp = new PostBuyAction();
                                }
                                BuyFlowHandler.this.followUp.execute(activity, book, chapter, pos, callback, extras);
                            } else {
                                if (callback != null) {
                                    callback.onPurchased(null, null);
                                }
                            }

                        } else {
                            // The chapter path reports a failure and then a cancel, in that order.
                            if (callback != null) {
                                callback.onPurchaseFailed(null);
                                callback.onCancel();
                            }
                        }
                    }
                }
            });
        }
    }
}
