/*
 * Plays preview audio for the list rows of a publish-voice screen through one AudioPlayer
 * configured with the voice's vcn and authId. togglePlay starts a row's url, or stops it if that
 * row already owns the player in state 3, 5 or 4. currentIndex records which row owns the player,
 * and each player state change or error is forwarded, tagged with that index, to the optional
 * PlayCallback and the activity. Destruction of the activity triggers release, which clears the
 * activity reference so later player events are ignored.
 */
package com.alnedex.hmreader.app.biz.book.anchor.voice;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.framework.BaseActivity;
import com.iflytek.lab.player.FocusController;
import com.iflytek.lab.player.OnPlayerEventListener;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.biz.book.anchor.ui.PublishVoiceActivity;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.player.AudioPlayer;
import com.alnedex.hmreader.app.player.PlayerConfig;
import com.alnedex.hmreader.app.player.PlayerParams;

public class VoicePlayController {
    private PublishVoiceActivity activity;
    /**
     * -1 after construction or stop and -2 after togglePlay stops a row; getStateFor returns 0 for
     * any position not equal to it.
     */
    private int currentIndex = -1;
    private final FocusController focusController;
    private HMUserVoice voice;
    private AudioPlayer player;

    public interface PlayCallback {
        void onPlayStatusChanged(int position, int state);

        void onPlayError(int position);
    }

    private PlayCallback listener;

    public void setListener(PlayCallback listener) {
        this.listener = listener;
    }

    public VoicePlayController(PublishVoiceActivity activity, HMUserVoice voice) {
        this.activity = activity;
        this.focusController = new FocusController(this.activity);
        this.voice = voice;
        // release the player when the activity is destroyed
        activity.registerEvent(6,
                new BaseActivity.IActivityLifeCycleEvent() {
                    @Override
                    public void onEvent(BaseActivity activity, int event) {
                        release();
                    }
                });
        initPlayer();
    }

    private void initPlayer() {
        PlayerConfig playerConfig = PlayerConfig.obtain();
        playerConfig.enabled = true;
        playerConfig.speed = 50;
        playerConfig.vcn = voice.vcn;
        playerConfig.authId = voice.authId;
        playerConfig.source = "user_voice";
        playerConfig.params = PlayerParams.create();
        playerConfig.volume = 1.0F;
        player = new AudioPlayer(activity.getApplicationContext(), playerConfig, 0, 2);
        player.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerStateChanged(int playerId, int sceneId, int state) {
                // activity is cleared in release, so events arriving afterwards are dropped.
                if (activity != null) {
                    if (listener != null) {
                        listener.onPlayStatusChanged(currentIndex, state);
                    }
                    activity.setPlayStatus(currentIndex, state);
                }
            }

            @Override
            public void onPlayerError(int playerId, int sceneId, Throwable error) {
                if (activity != null) {
                    if (listener != null) {
                        // An error is reported as state 1 for the current row before onPlayError,
                        // to both the listener and the activity.
                        listener.onPlayStatusChanged(currentIndex, 1);
                        listener.onPlayError(currentIndex);
                    }
                    activity.setPlayStatus(currentIndex, 1);
                    activity.showPlayError();
                }
            }

            @Override
            public void onPlayerProgress(int playerId, int sceneId, int progress) {
            }

            @Override
            public void onPlayerBuffer(int playerId, int sceneId, int buffer) {
            }

            @Override
            public void onPlayerTextSentence(int playerId, Range range, int utteranceId, boolean isForeground) {
            }

            @Override
            public void onSpeakProgress(int progress) {
            }
        });
    }

    /**
     *
     * @param position 被选中在列表中的位置
     * @param url 音频播放地址
     * @return true 接下来播放
     *         false 播放停止
     */
    public boolean togglePlay(int position, String url) {
        // Same row while in state 3, 5 or 4 acts as a stop. Any other case, including the same row
        // in another state, restarts from offset 0 with the new url. Example: row 2 playing,
        // tapping 2 stops and returns false; tapping 4 stops, sets index 4, plays and returns
        // true.
        if (currentIndex == position && NumberUtils.isIn(player.getState(), 3, 5, 4)) {
            currentIndex = -2;
            player.stop();
            return false;
        } else {
            player.stop();
            currentIndex = position;
            // Audio focus is requested again before each play.
            focusController.requestFocus();
            player.play(url, 0, true);
            return true;
        }
    }

    public void stop() {
        player.stop();
        currentIndex = -1;
    }

    public int getStateFor(int position) {
        // Only the row that owns the player reports the live state; all others read 0.
        return position == currentIndex ? player.getState() : 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Focus is abandoned and the activity reference cleared before stopping, so state events from
     * this stop are not forwarded.
     */
    private void release() {
        focusController.abandonFocus();
        activity = null;
        player.stop();
        player.release();
    }
}
