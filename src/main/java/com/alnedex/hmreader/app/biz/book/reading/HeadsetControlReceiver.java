/*
 * Turns media-button broadcasts into HeadsetHelper codes: the play key sends 1, pause sends 2,
 * next sends 3. Hook and play-pause keys toggle based on the player state.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.HeadsetHelper;

/**
 * 耳机与媒体按键：播放、暂停、下一章交给 HeadsetHelper
 */
public class HeadsetControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key release counts, so one press, which broadcasts both down and up, triggers
        // one action.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                HeadsetHelper.handleHeadsetEvent(context, 1);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                HeadsetHelper.handleHeadsetEvent(context, 2);
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Toggle: when PlayerService.getPlayState() is 4, the code sent is 2, as for the
                // pause key; in any other state it is 1.
                HeadsetHelper.handleHeadsetEvent(context, PlayerService.getPlayState() == 4 ? 2 : 1);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                HeadsetHelper.handleHeadsetEvent(context, 3);
                break;
            // Other keys, previous track among them, are ignored.
            default:
                break;
        }
    }
}
