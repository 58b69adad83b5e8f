/*
 * Bundles the voice list shown on the "my voice" card with two flags that decide how the card
 * presents it.
 */
package com.alnedex.hmreader.app.biz.book.anchor.bean;

import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.List;

/**
 * “我的声音”卡片的数据：用户的声音列表
 */
public class UserVoiceList {

    /** 列表是收到的声音（true）还是自己训练的声音 */
    public boolean mIsGainVoice;
    public List<HMUserVoice> mUserVoiceList;
    /** 是否给声音标“新” */
    public boolean mCanShowNewFlag;
}
