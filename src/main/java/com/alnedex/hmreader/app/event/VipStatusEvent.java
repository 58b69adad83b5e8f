/*
 * Carries the new VIP status code, fixed when the event is made.
 */
package com.alnedex.hmreader.app.event;

/**
 * 用户的 VIP 状态变了（如开通成功）
 */
public class VipStatusEvent {

    public final int status;

    public VipStatusEvent(int status) {
        this.status = status;
    }
}
