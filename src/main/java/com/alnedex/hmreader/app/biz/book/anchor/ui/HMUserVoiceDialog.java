/*
 * A two-button dialog naming a trained voice: the left button is cancel, and the share button
 * hands its click to the given listener.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.iflytek.lab.dialog.AlertDialog;

/**
 * 声音训练后的提示：显示训练出的声音，“分享”交给调用方
 */
public class HMUserVoiceDialog extends AlertDialog {

    public HMUserVoiceDialog(Context context, HMUserVoice voice, final View.OnClickListener shareListener) {
        super(context);
        setTitle(R.string.user_voice_dialog_title);
        // The voice itself must be non-null; a null name becomes an empty string in the message.
        setMessage(context.getString(R.string.user_voice_dialog_message, voice.voiceName == null ? "" : voice.voiceName));
        setLeftButton(R.string.cancel);
        setRightButton(R.string.user_voice_dialog_share, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed, and the share click then reaches no one.
                if (shareListener != null) {
                    shareListener.onClick(view);
                }
            }
        });
    }
}
