/*
 * Plain fields filled from the server answer; @Keep stops code shrinking from renaming or removing
 * them.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

/**
 * 领取了声音的一位书友，由服务器给出
 */
@Keep
public class HMReceiveVoice {

    public String userId;
    public String nickName;
    public String iconUrl;
    /** 领取时间，毫秒 */
    public long receiveTime;
}
