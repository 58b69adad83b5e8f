package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * 开通 VIP 的订单，由服务器创建
 */
@Keep
public class OpenVIPOrder {

    public String orderId;
    public Channel channel;
    public VipItem vip;

    /** 支付渠道，如 wxpay、wxpay_wap、hwpay_iap */
    @Keep
    public static class Channel {
        public String channel;
    }

    /** 所购的会员 */
    @Keep
    public static class VipItem {
        /** 0 按天计，其他按月计 */
        public int unit;
        /** 天数或月数 */
        public int cycle;
        public int giftAmount;
        /** 赠送的类型：1 阅币，2 代金券，4 会员天数 */
        public int giftType;
    }
}
