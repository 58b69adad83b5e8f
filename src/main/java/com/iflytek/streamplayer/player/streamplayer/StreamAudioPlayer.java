/*
 * Wraps one MediaPlayer and turns its prepared, error and completion callbacks into this class's
 * own listeners, with itself as the source. The expected call order is setDataSource, then
 * prepare, then play once the prepared listener fires. A failure in setDataSource or prepare goes
 * to the error listener as err -1, what 0 rather than being thrown. After release the player can't
 * be used again.
 */
package com.iflytek.streamplayer.player.streamplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 边下边播的音频播放器：音频地址（本地路径或 http 地址）交给系统播放器，准备好、出错、播完时通知监听者
 */
public class StreamAudioPlayer {

    public interface OnPreparedListener {
        void onPrepared(StreamAudioPlayer mp);
    }

    public interface OnErrorListener {
        void onError(StreamAudioPlayer mp, int err, int what);
    }

    public interface OnCompletionListener {
        void onCompletion(StreamAudioPlayer mp);
    }

    /**
     * Set to the music stream in the constructor; it is protected so subclasses can reach it.
     */
    protected final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Records the last address given. setDataSource stores it before trying the address, so it is
     * set even when the address is refused.
     */
    protected String dataSource;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;

    public StreamAudioPlayer() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // MediaPlayer gives (what, extra) while notifyError takes (err, what), so extra
                // goes out as err. Returning true marks the error as handled, so MediaPlayer does
                // not also call the completion callback.
                notifyError(extra, what);
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Checked when the callback runs, so a listener set after construction is still
                // used.
                if (completionListener != null) {
                    completionListener.onCompletion(StreamAudioPlayer.this);
                }
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /** The audio address; a bad one is reported through the error listener. */
    public void setDataSource(String path) {
        dataSource = path;
        try {
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            // Any failure, such as a malformed path or a second data source set without a reset,
            // is reported rather than thrown.
            notifyError(-1, 0);
        }
    }

    /** Prepares in the background; the prepared listener is told when playing can start. */
    public void prepare() {
        try {
            // Returns at once; the outcome comes later through onPlayerPrepared or the error
            // listener.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            // Thrown when the player is not in a state that allows preparing, for example when no
            // data source is set.
            notifyError(-1, 0);
        }
    }

    /**
     * Protected so a subclass can act on preparation; a subclass that overrides it must call
     * super, or the listener is never told.
     */
    protected void onPlayerPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    protected void notifyError(int err, int what) {
        if (errorListener != null) {
            errorListener.onError(this, err, what);
        }
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        // Keeps pause from being called in states where MediaPlayer does not allow it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            // not prepared yet
        }
    }

    public void release() {
        // Frees the native player; playing again needs a new StreamAudioPlayer.
        mediaPlayer.release();
    }
}
