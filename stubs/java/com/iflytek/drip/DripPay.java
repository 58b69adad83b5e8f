package com.iflytek.drip;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.exception.DripPayException;
import com.iflytek.drip.listener.IPayListener;

/**
 * Stand-in for iFlytek's DripPay SDK (WeChat pay; not available). No payment is ever made: each
 * payment is answered as not paid, through the listener's onCancel. Only test code may switch it
 * to answer paid (the package-private field below, set from a class among the tests).
 */
public class DripPay {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** Set by tests only: payments then succeed. */
    static boolean answerPaid;

    public static void createPayment(Activity activity, Charge charge, IPayListener listener) throws DripPayException {
        if (charge == null) {
            throw new DripPayException("charge is null");
        }
        if (listener == null) {
            return;
        }
        if (answerPaid) {
            listener.onSuccess(charge);
        } else {
            listener.onCancel(charge);
        }
    }

    /** WeChat pay needs the WeChat app on the phone. */
    public static boolean isSupportWXPay(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
