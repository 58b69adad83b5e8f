/*
 * Runs the shared first steps of a purchase before a subclass decides what to buy. start() checks
 * that the activity still lives and that the user is signed in; if not, it opens the login screen
 * and calls itself again after a successful login. It then queries balance and VIP info together,
 * keeps the balance in wallet and hands the VIP status to checkPurchase on the main thread. A
 * failure of the queries shows errorMessage and ends in onFinished(), the hook for a purchase that
 * ended without buying.
 */
package com.alnedex.hmreader.app.biz.user.pay.task.base;

import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.iflytek.lab.widget.HMToast;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

/**
 * A purchase from the reader: the user must be signed in; then the wallet and the VIP status come
 * from the server and the subclass decides how to buy.
 */
public abstract class BasePurchaseTask {

    /**
     * Held weakly so that a pending login or network answer does not keep a closed activity alive;
     * each callback reads it again before touching the screen.
     */
    protected final WeakReference<HMBaseActivity> activityRef;
    protected final Book book;
    protected final int startChapterId;
    private final String errorMessage;

    /**
     * Starts as an empty BalanceInfo and is replaced only when the balance query succeeds with
     * data, so checkPurchase gets a non-null wallet even if that query answered without data.
     */
    protected BalanceInfo wallet = new BalanceInfo();
    /**
     * VIP status code from the last query; 0 when the query answered without success or without
     * data.
     */
    protected int vipStatus;
    protected DiscountInfo vipDiscount;
    protected EpubChargeInfo bookChargeInfo;
    protected EpubChargeInfo ePubChargeInfo;
    protected List<Integer> scopes;
    protected int selIndex;

    public BasePurchaseTask(HMBaseActivity activity, Book book, int startChapterId, String errorMessage) {
        this.activityRef = new WeakReference<>(activity);
        this.book = book;
        this.startChapterId = startChapterId;
        this.errorMessage = errorMessage;
    }

    public void start() {
        final HMBaseActivity activity = activityRef.get();
        // The activity may have been destroyed since the task was made; then nothing happens, not
        // even onFinished().
        if (activity == null) {
            return;
        }
        // Not signed in: the login screen decides what follows, and this call returns at once.
        if (!UserManager.getInstance().isLogin()) {
            UserManager.getUserModule().login(activity, null, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // The result code alone is not enough; the flow restarts only if the user is
                    // really signed in afterwards, and every other outcome ends in onFinished().
                    if (resultCode == Activity.RESULT_OK && UserManager.getInstance().isLogin()) {
                        start();
                    } else {
                        onFinished();
                    }
                }
            }, false);
            return;
        }
        // zip waits for both queries and emits one pair; the balance is stored as a side effect
        // inside the combiner and only the VIP answer flows on. If either query errors, the whole
        // zip errors and reaches the error consumer below.
        Observable.zip(UserManager.getUserModule().queryBalanceInfo(false), UserManager.getUserModule().queryVIPInfo(false),
                new BiFunction<DTO<BalanceInfo>, DTO<VipStatus>, DTO<VipStatus>>() {
                    @Override
                    public DTO<VipStatus> apply(DTO<BalanceInfo> balance, DTO<VipStatus> vip) {
                        if (balance.success() && balance.data != null) {
                            wallet = balance.data;
                        }
                        return vip;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<VipStatus>>() {
                    @Override
                    public void accept(DTO<VipStatus> vip) {
                        // A failed or empty VIP answer counts as status 0 rather than as an error,
                        // so the purchase still goes on to checkPurchase.
                        vipStatus = vip.success() && vip.data != null ? vip.data.status : 0;
                        HMBaseActivity current = activityRef.get();
                        if (current != null) {
                            checkPurchase(current, vipStatus);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        HMBaseActivity current = activityRef.get();
                        if (current != null) {
                            HMToast.show(current, errorMessage);
                        }
                        // Runs even when the activity is gone, so subclasses always hear that the
                        // task ended.
                        onFinished();
                    }
                });
    }

    /**
     * Called on the main thread with a live activity once the wallet is loaded; the subclass picks
     * the purchase path from vipStatus and the fields above.
     */
    protected abstract void checkPurchase(HMBaseActivity activity, int vipStatus);

    /** The purchase ended without buying. */
    protected void onFinished() {
    }
}
