/*
 * One voice resource of an anchor, Serializable; the boolean checks read audioMode and effect.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 主播的一种发音资源：在线、离线、分布式或用户声音
 */
@Keep
public class VirtualAnchorIdentifierInfo implements Serializable {

    /** 发音人标识 */
    public String voiceName;
    /** 用户声音的授权ID */
    public String authId;
    /** 基础语速，1..100 */
    public int basicsSpeed;
    /** 发音方式：1 在线，2 离线，3 分布式，4 用户声音 */
    public int audioMode;
    /** 音效，1 为新音效 */
    public int effect;

    public boolean isOnline() {
        return audioMode == 1;
    }

    public boolean isOffline() {
        return audioMode == 2;
    }

    /**
     * audioMode 3; for mode 4, the user voice, isOnline, isOffline and isDis are all false.
     */
    public boolean isDis() {
        return audioMode == 3;
    }

    /**
     * Only effect 1 counts as the new effect.
     */
    public boolean isNewEffect() {
        return effect == 1;
    }
}
