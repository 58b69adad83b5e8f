/*
 * One public field; @Keep keeps the class and its field through code shrinking.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * 订单的支付信息：交给支付 SDK 的签名串
 */
@Keep
public class PayOrderInfo {

    public String paySign;
}
