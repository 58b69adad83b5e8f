package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

/**
 * 用户当前享有的购书折扣，由服务器给出
 */
@Keep
public class DiscountInfo {

    /** 折扣，100 为不打折 */
    public int discount = 100;
    /** 折扣到期时间（毫秒），0 为长期 */
    public long endTime;
}
