/*
 * Plays one looping background audio track. It uses Android's MediaPlayer when a file is already
 * on disk, and HttpStreamPlayer for a remote URL whose local copy is missing. play and setSource
 * store the path and start position, and doPlay resolves the local path and picks the player.
 * pause, resume, stop and release drive the shared playState code (0 released up to 5 paused),
 * which both players also update from their callbacks. Stream errors schedule a retry through
 * RetryHandler on the main looper, and stop, pause and release each clear any pending retry.
 */
package com.alnedex.hmreader.app.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.streamplayer.player.streamplayer.StreamAudioPlayer;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.lang.ref.WeakReference;

public class BackgroundAudioPlayer {
    private static final String TAG = "BackgroundAudioPlayer";

    private static final int MSG_RETRY = 1;

    private String audioPath;
    private File localFile;
    private RetryHandler handler = new RetryHandler(this);
    private PositionListener listener;
    /**
     * Millisecond position to start from on the next local prepare. stop overwrites it with
     * MediaPlayer's current position.
     */
    private int seekPosition;
    /**
     * Defaults to 0f, so players created before setVolume is first called start muted.
     */
    private float volume;

    private MediaPlayer mediaPlayer;
    private HttpStreamPlayer streamPlayer;

    // 0 released, 1 stopped, 2 completed, 3 preparing, 4 playing, 5 paused
    private int playState = 0;

    public static interface PositionListener {
        void onStopped(int position);
    }

    public BackgroundAudioPlayer(PositionListener listener) {
        this.listener = listener;
    }

    public void play(String audioPath, int seekPosition) {
        Logging.d(TAG, "calling play: " + audioPath);
        this.audioPath = audioPath;
        this.seekPosition = seekPosition;
        doPlay();
    }

    /**
     * Stores a new path and rewinds to 0 without starting playback. A later resume, unless the
     * state is 5, plays it through play(audioPath, 0).
     */
    public void setSource(String audioPath) {
        this.audioPath = audioPath;
        this.seekPosition = 0;
    }

    private void doPlay() {
        Logging.d(TAG, "doPlay");
        // For a URL, the local file checked is the one BookCoverFiles maps that URL to; a plain
        // path is checked as is. An existing file always wins over streaming, and a missing
        // non-URL path only logs an error.
        boolean isHttpPlay = StringUtils.isHttpUrl(audioPath);

        String localPath = audioPath;
        if (isHttpPlay) {
            localPath = BookCoverFiles.getLocalPath(audioPath);
        }
        localFile = new File(localPath);
        Logging.d(TAG, "背景音文件路径：" + localFile.getAbsolutePath());
        if (localFile.exists()) {
            playWithLocalPlayer();
        } else {
            if (isHttpPlay) {
                playWithHttpPlayer();
            } else {
                Logging.e(TAG, "本地文件不存在");
            }
        }
    }

    private void playWithLocalPlayer() {
        try {
            Logging.d(TAG, "playWithLocalPlayer");
            // Releasing first keeps at most one of mediaPlayer and streamPlayer alive. release,
            // stop, pause and setVolume rely on this when they act on whichever one is non-null.
            release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(volume, volume);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playState = 4;
                    // With a saved position, start is deferred to onSeekComplete so playback
                    // begins at that offset. For example, seekPosition 30000 seeks to 30 s and
                    // then starts.
                    if (seekPosition > 0) {
                        mediaPlayer.seekTo(seekPosition);
                    } else {
                        mediaPlayer.start();
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ExceptionHandler.handle(new RuntimeException("MediaPlayer出错：what=" + what + ", extra=" + extra));
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call an OnCompletionListener.
                    return true;
                }
            });

            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(localFile.getAbsolutePath());
            // State 3 is set before the async prepare, so a pause during preparing takes the
            // stop-and-release branch.
            playState = 3;
            mediaPlayer.prepareAsync();
            Logging.d(TAG, "正在使用[本地 - MediaPlayer]播放器播放");
        } catch (Throwable e) {
            ExceptionHandler.handle(e);
        }
    }

    private void playWithHttpPlayer() {
        Logging.d(TAG, "playWithHttpPlayer");
        release();
        streamPlayer = new HttpStreamPlayer(handler, HMApp.getApp(), localFile.getAbsolutePath());
        streamPlayer.setVolume(volume, volume);

        streamPlayer.setOnPreparedListener(new StreamAudioPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(StreamAudioPlayer mp) {
                playState = 4;
                streamPlayer.play();
            }
        });

        streamPlayer.setOnErrorListener(new StreamAudioPlayer.OnErrorListener() {
            @Override
            public void onError(StreamAudioPlayer mp, int err, int what) {
                ExceptionHandler.handle(new RuntimeException("HMStreamAudioPlayer出错：what=" + what + ", err=" + err));
                // Schedules, through dispatchRetry, a release and replay from position 0 after 100
                // ms.
                dispatchRetry();
            }
        });
        streamPlayer.setOnCompletionListener(new StreamAudioPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(StreamAudioPlayer mp) {
                playState = 2;
                // Replays from 0 through play. doPlay therefore runs again and switches to
                // MediaPlayer if a file now exists at the local path.
                release();
                play(audioPath, 0);
            }
        });

        streamPlayer.setDataSource(audioPath);
        playState = 3;
        streamPlayer.prepare();
        Logging.d(TAG, "正在使用[流式 - HTTP]播放器播放");
    }

    public void pause() {
        Logging.d(TAG, "pause");
        // Pending retries are dropped first, so a queued retry cannot restart playback after the
        // pause.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        try {
            if (playState == 4) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                } else if (streamPlayer != null) {
                    streamPlayer.pause();
                }
                playState = 5;
            } else {
                // Any state other than playing, including preparing, is torn down entirely, so a
                // later resume starts over from position 0.
                stop();
                release();
            }
        } catch (Throwable e) {
        }
    }

    public void resume() {
        Logging.d(TAG, "resume");
        try {
            if (playState == 5) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                } else if (streamPlayer != null) {
                    streamPlayer.play();
                }
                playState = 4;
            } else {
                // When not paused (released, stopped, completed or preparing), resume restarts the
                // stored path from 0 and discards any saved seekPosition.
                play(audioPath, 0);
            }
        } catch (Throwable e) {
        }
    }

    public void stop() {
        Logging.d(TAG, "stop");
        try {
            if (mediaPlayer != null) {
                // Only the MediaPlayer branch captures the position and notifies the listener;
                // stopping a stream reports nothing.
                seekPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                if (listener != null) {
                    listener.onStopped(seekPosition);
                }
            } else if (streamPlayer != null) {
                streamPlayer.stop();
            }
            playState = 1;
        } catch (Throwable e) {
            ExceptionHandler.handle(e);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
        Logging.d(TAG, "release");

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            } else if (streamPlayer != null) {
                streamPlayer.release();
                streamPlayer = null;
            }
            playState = 0;
        } catch (Throwable e) {
            ExceptionHandler.handle(e);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setVolume(float volume) {
        Logging.d(TAG, "setVolume: " + volume);

        try {
            this.volume = volume;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            } else if (streamPlayer != null) {
                streamPlayer.setVolume(volume, volume);
            }
        } catch (Throwable e) {
        }
    }

    private void dispatchRetry() {
        Logging.d(TAG, "dispatchRetry");
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_RETRY, 100);
        }
    }

    private void retry() {
        Logging.d(TAG, "retry");
        if (StringUtils.isBlank(audioPath)) {
            return;
        }
        release();
        play(audioPath, 0);
    }

    /**
     * Static, with a weak reference, so a delayed MSG_RETRY does not keep the player reachable;
     * once the player is collected, the message does nothing. It is built on the main looper, so
     * retry runs on the main thread.
     */
    private static class RetryHandler extends Handler {
        private WeakReference<BackgroundAudioPlayer> playerRef;

        public RetryHandler(BackgroundAudioPlayer player) {
            super(Looper.getMainLooper());
            this.playerRef = new WeakReference<BackgroundAudioPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundAudioPlayer player = playerRef.get();
            if (player != null && msg.what == MSG_RETRY) {
                player.retry();
            }
        }

    }

}
