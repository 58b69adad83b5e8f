/*
 * Shows a voice's name as the title and its receive count in the message, tolerating a null voice
 * or a null name.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;

import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.iflytek.lab.dialog.AlertDialog;

/**
 * 声音的信息：名称与领取人数
 */
public class VoiceInfoDialog extends AlertDialog {

    public VoiceInfoDialog(Context context, HMUserVoice voice) {
        super(context);
        String name = voice != null && voice.voiceName != null ? voice.voiceName : "";
        // A null voice shows an empty title and the message "已有0位书友领取".
        int received = voice != null ? voice.receiveNum : 0;
        setTitle(name);
        setMessage("已有" + received + "位书友领取");
        setCenterButton(android.R.string.ok);
    }
}
