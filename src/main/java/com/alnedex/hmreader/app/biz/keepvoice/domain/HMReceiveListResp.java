/*
 * Holds one page of receive records in voices, while total counts all the records; getTotalSize
 * returns that count.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 领取声音的一页记录，及记录总数
 */
@Keep
public class HMReceiveListResp {

    public int total;
    public List<HMReceiveVoice> voices;

    public int getTotalSize() {
        return total;
    }
}
