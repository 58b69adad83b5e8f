/*
 * Receives the outcome of a balance lookup: the BalanceInfo on success, or an IflyException
 * describing the failure.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.iflytek.lab.exception.IflyException;

public interface BalanceCallback {

    void onSuccess(BalanceInfo balanceInfo);

    void onError(IflyException e);
}
