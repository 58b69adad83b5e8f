/*
 * Reports the start of a purchase as a PAY_START event with no extra data.
 */
package com.alnedex.hmreader.app.biz.user.statistics;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;

import java.util.HashMap;

/**
 * 支付的统计
 */
public class PayStatistics extends BaseStatistics {

    /** 开始一次购买 */
    public static void onPayStart() {
        report("PAY_START", new HashMap<String, String>());
    }
}
