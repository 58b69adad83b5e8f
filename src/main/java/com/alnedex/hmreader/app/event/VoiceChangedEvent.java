package com.alnedex.hmreader.app.event;

import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

/**
 * 用户的声音有了变化（领取、删除、改名）
 */
public class VoiceChangedEvent {

    /** The voice that changed, or null when only the list changed. */
    public HMUserVoice userVoice;
    /** The page showing the voice is loaded again. */
    public boolean needRefresh;
    /** 1: the voice's info dialog is shown. */
    public int type;
    /** Whether the voice is in use. */
    public boolean active;

    public VoiceChangedEvent() {
    }

    public VoiceChangedEvent(HMUserVoice userVoice) {
        this.userVoice = userVoice;
    }
}
