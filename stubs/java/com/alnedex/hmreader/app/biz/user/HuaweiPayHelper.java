package com.alnedex.hmreader.app.biz.user;

import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;

/**
 * Stand-in for the Huawei IAP payment (SDK not available). No payment is ever made: each payment
 * fails as not paid (code 1). Only test code may switch it to answer paid (the package-private
 * field below, set from a class among the tests).
 */
public class HuaweiPayHelper {

    /** The code of a payment that was not made. */
    public static final int CODE_NOT_PAID = 1;

    /** Set by tests only: payments then succeed. */
    static boolean answerPaid;

    public interface HuaweiPayCallback {

        void onSuccess();

        void onFailure(int code);
    }

    public static void pay(PayOrderInfo payInfo, HuaweiPayCallback callback) {
        if (callback == null) {
            return;
        }
        if (answerPaid && payInfo != null) {
            callback.onSuccess();
        } else {
            callback.onFailure(CODE_NOT_PAID);
        }
    }
}
