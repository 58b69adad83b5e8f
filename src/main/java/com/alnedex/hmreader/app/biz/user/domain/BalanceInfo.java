package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * 用户余额
 */
@Keep
public class BalanceInfo {

    /** 账户余额 */
    public float balance;
    /** VT9 账户余额，-1 表示不是 VT9 用户 */
    public float vt9Balance;
    /** 代金券余额 */
    public int vouBalance;
}
