package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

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
    /** 1 trained by this user, 2 another's voice (can't be deleted here) */
    public int owner;
    /** Recommend state: 0 none, 1 under review, 2 recommended, 3 not passed, 4 cancel under review. */
    public int recomdStatus = -1;
    public String ttsText;
    /** 0 unknown, 1 male, 2 female */
    public int sex;

    /** src of the user's own voice and of one received from a friend. */
    public static final int SRC_MINE = 1;
    public static final int SRC_RECEIVED = 2;

    public boolean isMadeByMyself() {
        return src == SRC_MINE;
    }

    public boolean isReceivedVoice() {
        return src == SRC_RECEIVED;
    }

    public boolean initRecomdStatus() {
        return recomdStatus == 0;
    }

    public boolean reviewRecomdStatus() {
        return recomdStatus == 1;
    }

    public boolean recomdStatus() {
        return recomdStatus == 2;
    }

    public boolean notPassedRecomdStatus() {
        return recomdStatus == 3;
    }

    public boolean cancelReviewRecomdStatus() {
        return recomdStatus == 4;
    }

    /** A field-by-field copy. */
    public HMUserVoice copy() {
        return new Gson().fromJson(new Gson().toJson(this), HMUserVoice.class);
    }

    /** type of a voice trained from a user's recordings; other voices are TTS anchors. */
    public static final int TYPE_USER_VOICE = 2;

    public boolean isUserVoice() {
        return type == TYPE_USER_VOICE;
    }

    /** The TTS anchor this voice stands for, speaking online with its vcn. */
    public VirtualAnchor convert2VirtualAnchor() {
        VirtualAnchorIdentifierInfo info = new VirtualAnchorIdentifierInfo();
        info.voiceName = vcn;
        info.authId = authId;
        info.audioMode = 1;
        VirtualAnchor anchor = new VirtualAnchor();
        anchor.id = batchId;
        anchor.name = voiceName;
        anchor.iconUrl = iconUrl;
        anchor.certStatus = certStatus;
        anchor.type = VirtualAnchor.TYPE_TTS;
        anchor.identifers = new ArrayList<>();
        anchor.identifers.add(info);
        return anchor;
    }
}
