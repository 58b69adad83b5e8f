package com.iflytek.drip.listener;

import com.iflytek.drip.entities.Charge;

/**
 * Stand-in for DripPay's payment listener (SDK not available).
 */
public interface IPayListener {

    void onSuccess(Charge charge);

    void onCancel(Charge charge);

    void onError(Charge charge, String message, String errMsg);
}
