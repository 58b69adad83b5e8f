/*
 * Shows one voice's name as the title and hosts the list of users who received the signed-in
 * user's voice, with the voice passed in through the intent.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

/**
 * 声音的赠送记录：领取了这位用户声音的书友
 */
public class MyVoiceManageActivity extends HMBaseActivity {

    private static final String KEY_VOICE = "key.user.voice.info";

    public static void manage(HMBaseActivity activity, HMUserVoice voice, Bundle bundle) {
        Intent intent = new Intent(activity, MyVoiceManageActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The voice goes in after the extra bundle, so it wins over any bundle entry under the
        // same key.
        intent.putExtra(KEY_VOICE, voice);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_voice_manage);
        HMUserVoice voice = (HMUserVoice) getIntent().getSerializableExtra(KEY_VOICE);
        if (voice != null && voice.voiceName != null) {
            setTitle(voice.voiceName);
        }
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on a fresh start.
        if (savedInstanceState == null) {
            // The list is for the signed-in user's id, not for the voice passed in.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.receive_list_fragment, ReceiveListFragment.newInstance(UserManager.getUserModule().getUserId()))
                    .commit();
        }
    }
}
