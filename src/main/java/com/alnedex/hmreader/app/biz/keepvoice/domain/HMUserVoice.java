package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 用户训练出或收到的声音，由服务器给出
 */
@Keep
public class HMUserVoice implements Serializable {

    private static final long serialVersionUID = 1L;

    public String batchId;
    public String taskId;
    public int type;
    public String voiceName;
    public int receiveNum;
    public int receiveStatus;
    public String vcn;
    public int src;
    public String iconUrl;
    public String authId;
    public int certStatus;
}
