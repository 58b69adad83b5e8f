package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * 用户的 VIP 状态，由服务器给出
 */
@Keep
public class VipStatus {

    /** 0 非 VIP，1 VIP，2 已过期 */
    public int status;
    /** 到期时间（毫秒） */
    public long endTime;

    public boolean isVip() {
        return status == 1;
    }
}
