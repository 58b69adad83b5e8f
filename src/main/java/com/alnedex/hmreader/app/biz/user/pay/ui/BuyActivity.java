/*
 * Shows the price of one paid chapter or of a whole book next to the user's balance, and lets the
 * user pay. The static starters put either a chapter info or a book info into the intent and open
 * the screen through jumpForTask with a callback. onCreate reads whichever info is present, works
 * out price and balance and binds one button. The button orders the chapter from the balance
 * through order() when the balance covers it. Otherwise payByWechat() asks the server for a
 * payment order, pay() pays it through DripPay, and then the chapter is ordered or, for a whole
 * book, the screen finishes.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.bean.BuyBookInfo;
import com.alnedex.hmreader.app.biz.user.bean.BuyChapterInfo;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.api.order.OrderApi;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.http.HttpManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.google.gson.JsonObject;
import com.iflytek.drip.DripPay;
import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.exception.DripPayException;
import com.iflytek.drip.listener.IPayListener;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.widget.HMToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 购买页：付费章节（或整本书）的价格与余额；余额够时用余额订购，不够时微信支付。
 * 买到时结果为 RESULT_OK，返回则未购买。
 */
public class BuyActivity extends HMBaseActivity {

    /**
     * Request code passed to jumpForTask; buyBook and buyChapter share it.
     */
    private static final int REQUEST_BUY = 31;
    /**
     * Intent keys; onCreate checks the chapter key first, so an intent carrying both is treated as
     * a chapter purchase.
     */
    private static final String EXTRA_CHAPTER_INFO = "buy.chapter";
    private static final String EXTRA_BOOK_INFO = "buy.book";
    /**
     * Server path of the payment-order request, posted through HttpManager.
     */
    private static final String PATH_CHARGE = "pay/charge";

    private Book book;
    private TextChapter chapter;
    /**
     * The amount after the promotion rule in onCreate; it is both shown and sent to the server.
     */
    private float price;
    /**
     * Cash balance plus voucher balance, compared with price to choose the button's action.
     */
    private float balance;

    /**
     * The caller's extras are copied first and the book info is put after them, so this info wins
     * if the extras used the same key.
     */
    public static void buyBook(HMBaseActivity activity, BuyBookInfo info, Bundle extras, ActivityResultCallback callback) {
        Intent intent = new Intent(activity, BuyActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_BOOK_INFO, info);
        activity.jumpForTask(REQUEST_BUY, intent, callback);
    }

    public static void buyChapter(HMBaseActivity activity, BuyChapterInfo info, Bundle extras, ActivityResultCallback callback) {
        Intent intent = new Intent(activity, BuyActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_CHAPTER_INFO, info);
        activity.jumpForTask(REQUEST_BUY, intent, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        // Both extras are read; the book info is used only when no chapter info was sent.
        BuyChapterInfo chapterInfo = (BuyChapterInfo) getIntent().getSerializableExtra(EXTRA_CHAPTER_INFO);
        BuyBookInfo bookInfo = (BuyBookInfo) getIntent().getSerializableExtra(EXTRA_BOOK_INFO);
        if (chapterInfo != null) {
            book = chapterInfo.book;
            chapter = chapterInfo.textChapter;
            // Vouchers count as money here: a balance of 3.00 plus vouchers of 2.50 gives 5.50 to
            // compare with the price.
            balance = chapterInfo.balance + chapterInfo.vouBalance;
            ((TextView) findViewById(R.id.buy_title)).setText(getString(R.string.pay_buy_one_chapter));
        } else {
            book = bookInfo.book;
            chapter = bookInfo.textChapter;
            balance = bookInfo.balance + bookInfo.vouBalance;
            ((TextView) findViewById(R.id.buy_title)).setText(getString(R.string.pay_buy_all_book));
        }
        // without a chapter the whole book's own price is asked
        float full = NumberUtils.parseFloat(chapter != null ? chapter.price : book.getPrice(), 0f);
        // The default of -1 marks a missing promotion price, while a missing full price falls back
        // to 0.
        float promotion = NumberUtils.parseFloat(chapter != null ? chapter.promotionPrice : book.getPromotionPrice(), -1f);
        // The promotion price is used when it exists and differs from the full price: full 1.00
        // with promotion 0.50 gives 0.50, while a promotion of -1 or 1.00 gives 1.00.
        price = promotion < 0 || promotion == full ? full : promotion;
        if (chapter != null) {
            ((TextView) findViewById(R.id.buy_name)).setText(book.getName() + "  " + chapter.getName());
        } else {
            ((TextView) findViewById(R.id.buy_name)).setText(book.getName());
        }
        ((TextView) findViewById(R.id.buy_price)).setText(getString(R.string.buy_price, formatMoney(price)));
        ((TextView) findViewById(R.id.buy_balance)).setText(getString(R.string.buy_balance, formatMoney(balance)));
        TextView button = (TextView) findViewById(R.id.btn_buy);
        // Paying from the balance is offered only for a single chapter; a whole book always goes
        // to WeChat payment, even when the balance would cover it. The click handler repeats the
        // same test, so the label and the action agree.
        button.setText(balance >= price && chapter != null ? R.string.buy_with_balance : R.string.buy_with_wechat);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (balance >= price && chapter != null) {
                    order();
                } else {
                    payByWechat();
                }
            }
        });
    }

    /**
     * Two decimals with Locale.US, so the decimal mark is a dot whatever the device language: 5.5
     * becomes "5.50". The same text is shown and sent as the amount.
     */
    private static String formatMoney(float value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    /** Orders the chapter with the balance, or after a payment. */
    private void order() {
        // Needs chapter to be set, which both callers ensure. On success the screen closes with
        // RESULT_OK; an unsuccessful answer only shows a toast and leaves the screen open for
        // another try.
        OrderApi.buyChapter(UserManager.getUser().getUserId(), book.getBookId(), String.valueOf(chapter.getChapterId()), 1, 1, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<OrderChapterInfo>>() {
                    @Override
                    public void accept(ApiResult<OrderChapterInfo> result) {
                        if (result.success()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            HMToast.show(BuyActivity.this, getString(R.string.recharge_fail_tips));
                        }
                    }
                });
    }

    /** The server makes the payment order; the payment itself goes through WeChat pay. */
    private void payByWechat() {
        // The chapter id is sent as an empty string for a whole-book purchase, and the amount is
        // the formatted price, such as "5.50".
        final Map<String, String> params = new HashMap<>();
        params.put("userId", UserManager.getUser().getUserId());
        params.put("bookId", book.getBookId());
        params.put("chapterId", chapter != null ? String.valueOf(chapter.getChapterId()) : "");
        params.put("amount", formatMoney(price));
        // The blocking HTTP post runs on the io scheduler, and the answer is handled on the main
        // thread, where pay() uses the activity.
        Observable.fromCallable(new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                return HttpManager.getInstance().post(PATH_CHARGE, params, JsonObject.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject answer) throws Exception {
                        // The answer's paySign text is what DripPay turns into a Charge.
                        pay(answer.get("paySign").getAsString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed request goes to ExceptionHandler and shows a toast; the screen
                        // stays open.
                        ExceptionHandler.handle(throwable);
                        HMToast.show(BuyActivity.this, getString(R.string.recharge_fail_tips));
                    }
                });
    }

    private void pay(String paySign) {
        try {
            // Charge.from or createPayment may throw DripPayException, which is caught below with
            // the same failure toast as the listener's onError.
            DripPay.createPayment(this, Charge.from(paySign), new IPayListener() {
                @Override
                public void onSuccess(Charge charge) {
                    // After a successful payment a chapter still has to be ordered on the server,
                    // so the result waits for order(); a whole book finishes at once.
                    if (chapter != null) {
                        order();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onCancel(Charge charge) {
                    // Cancelling only shows a toast; the screen stays open, so the button can be
                    // pressed again.
                    HMToast.show(BuyActivity.this, getString(R.string.pay_cancel));
                }

                @Override
                public void onError(Charge charge, String message, String errMsg) {
                    HMToast.show(BuyActivity.this, getString(R.string.recharge_fail_tips));
                }
            });
        } catch (DripPayException e) {
            ExceptionHandler.handle(e);
            HMToast.show(BuyActivity.this, getString(R.string.recharge_fail_tips));
        }
    }
}
