/*
 * Turns one user voice into the anchor-plus-identifier pair the reader plays with, built by the
 * single static toVirtualResult. The voice's vcn and authId go into one identifier record, and its
 * batch id, name, icon and cert status go into the anchor. The same record is both the anchor's
 * only identifier and the result's identifierInfo.
 */
package com.alnedex.hmreader.app.biz.book.anchor.model;

import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.ArrayList;

/**
 * 把用户的声音变成朗读用的主播：发音人为声音的 vcn，按 authId 授权
 */
public class VoiceResultConverter {

    /** src of a voice received from a friend. */
    private static final int SRC_RECEIVED = 2;
    /** audioMode of a user voice. */
    private static final int AUDIO_MODE_USER_VOICE = 4;

    /**
     * Null in gives null out, so callers must check before using the result.
     */
    public static VirtualResult toVirtualResult(HMUserVoice voice) {
        if (voice == null) {
            return null;
        }
        VirtualAnchorIdentifierInfo info = new VirtualAnchorIdentifierInfo();
        info.voiceName = voice.vcn;
        info.authId = voice.authId;
        info.audioMode = AUDIO_MODE_USER_VOICE;

        VirtualAnchor anchor = new VirtualAnchor();
        anchor.id = voice.batchId;
        anchor.name = voice.voiceName;
        anchor.iconUrl = voice.iconUrl;
        anchor.certStatus = voice.certStatus;
        // A src of 2 gives TYPE_USER_VOICE_TA; any other src, such as 1, gives
        // TYPE_USER_VOICE_MINE.
        anchor.type = voice.src == SRC_RECEIVED ? VirtualAnchor.TYPE_USER_VOICE_TA : VirtualAnchor.TYPE_USER_VOICE_MINE;
        anchor.identifers = new ArrayList<>();
        anchor.identifers.add(info);

        VirtualResult result = new VirtualResult();
        result.virtualAnchor = anchor;
        // This is the same info object that sits in the anchor's list, so a later change through
        // either reference shows in both.
        result.identifierInfo = info;
        return result;
    }
}
