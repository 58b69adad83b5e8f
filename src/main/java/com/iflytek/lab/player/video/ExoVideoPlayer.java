/*
 * Wraps one platform MediaPlayer that plays a URL onto the surface of a TextureVideoView, keeps a
 * playState and reports each change to the listener. init must run first: before it and after
 * release, play, pause, resume and stop do nothing. play resets the player and prepares it
 * asynchronously, onPrepared starts playback, and the MediaPlayer callbacks drive the later
 * states. The player also listens to the view's SurfaceTexture. It creates a Surface when the
 * texture becomes available and releases it when the texture is destroyed, so play may be called
 * before a surface exists.
 */
package com.iflytek.lab.player.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video URL on a TextureVideoView with the platform MediaPlayer. The state is one of
 * the STATE_ values and each change is told to the listener.
 */
public class ExoVideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_COMPLETED = 7;
    /** The video could not be read from the network. */
    public static final int STATE_NETWORK_ERROR = 8;
    /** Any other playback error. */
    public static final int STATE_ERROR = 9;

    /**
     * Null before init and after release; the control methods and setSurface check it.
     */
    private MediaPlayer mediaPlayer;
    private TextureVideoView textureView;
    /**
     * Owned by this object: setSurface releases the previous surface whenever a different one
     * replaces it.
     */
    private Surface surface;
    private OnVideoPlayerListener listener;
    private int playState = STATE_IDLE;
    /**
     * Set by each play call and read in onCompletion to decide whether to restart or complete.
     */
    private boolean repeat;

    public void init(Context context) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /** The view to draw on; null detaches the current one. */
    public void setTextureView(TextureVideoView view) {
        if (textureView != null) {
            // Unhooks the old view so its texture events no longer reach this player.
            textureView.setSurfaceTextureListener(null);
        }
        textureView = view;
        if (view == null) {
            setSurface(null);
            return;
        }
        view.setSurfaceTextureListener(this);
        // A TextureView whose texture already exists does not call onSurfaceTextureAvailable for
        // it, so the surface is created here instead.
        if (view.isAvailable()) {
            setSurface(new Surface(view.getSurfaceTexture()));
        }
    }

    public void setOnVideoPlayerListener(OnVideoPlayerListener listener) {
        this.listener = listener;
    }

    public int getPlayState() {
        return playState;
    }

    /** Starts the URL from the beginning; with repeat it starts over at its end. */
    public void play(String url, boolean repeat) {
        if (mediaPlayer == null) {
            return;
        }
        this.repeat = repeat;
        try {
            // reset returns the player to idle from any state, which setDataSource requires; a new
            // play therefore replaces whatever was loaded.
            mediaPlayer.reset();
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setDataSource(url);
            // Looping stays off so that onCompletion fires at the end, where repeat is handled and
            // the listener is told.
            mediaPlayer.setLooping(false);
            // Reported before prepareAsync; onPrepared later moves the state to PLAYING.
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // An IOException from opening the URL counts as a network error; any runtime failure,
            // such as an IllegalStateException, counts as a general error.
            setState(STATE_NETWORK_ERROR);
        } catch (RuntimeException e) {
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        // Only a playing video can pause; in any other state, such as PREPARING, the call is
        // ignored.
        if (mediaPlayer != null && playState == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mediaPlayer != null && playState == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    public void stop() {
        // reset unloads the media, so continuing needs a new play call; resume acts only in
        // PAUSED.
        if (mediaPlayer != null && playState != STATE_IDLE) {
            mediaPlayer.reset();
            setState(STATE_STOPPED);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // Once released, the player does nothing until init creates a new MediaPlayer.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setSurface(null);
        // Cleared so that no later MediaPlayer callback reaches the old listener.
        listener = null;
    }

    private void setSurface(Surface newSurface) {
        // Passing the current surface again does not release it, so it stays usable.
        if (surface != null && surface != newSurface) {
            surface.release();
        }
        surface = newSurface;
        if (mediaPlayer != null) {
            // With null, the player has no surface and frames are not drawn until a new one is
            // set.
            mediaPlayer.setSurface(newSurface);
        }
    }

    private void setState(int state) {
        playState = state;
        if (listener != null) {
            listener.onPlayerStateChanged(state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts as soon as preparation ends, so there is no prepared-but-paused state.
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (repeat) {
            // Restarts from 0 while the state stays PLAYING; only onPlayerRepeate reports the
            // loop.
            mp.seekTo(0);
            mp.start();
            if (listener != null) {
                listener.onPlayerRepeate();
            }
        } else {
            setState(STATE_COMPLETED);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // MEDIA_ERROR_IO or MEDIA_ERROR_TIMED_OUT in extra becomes STATE_NETWORK_ERROR, and any
        // other code becomes STATE_ERROR.
        setState(extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                ? STATE_NETWORK_ERROR : STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Skips zero sizes, which MediaPlayer reports when there is no video or the size is not
        // yet known.
        if (listener != null && width > 0 && height > 0) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        setSurface(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        setSurface(null);
        // Returning true lets the TextureView release the texture now, since the Surface made on
        // it was released just above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
