/*
 * Receives the VIP status from a query, or the error that stopped it.
 */
package com.alnedex.hmreader.app.biz.user.vip.callback;

import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.iflytek.lab.exception.IflyException;

public interface VipQueryCallback {

    void onSuccess(VipStatus vipStatus);

    void onError(IflyException e);
}
