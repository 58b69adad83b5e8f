/*
 * Owns one media session for the app that routes media button and transport control events to
 * HeadsetHelper and publishes the player's playback state. init must run first: it stores the
 * context and creates the session. If creation throws, the session stays null and every later
 * state update is dropped. postPlaybackState reads the player half a second later on the UI thread
 * and pushes its position and playing or paused state to the session.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.HeadsetHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;

public class MediaSessionManager {

    private MediaSessionManager() {
    }

    public static MediaSessionManager getInstance() {
        // The holder class creates the single instance on first use, since Java initializes a
        // nested class lazily and thread-safely.
        return InstanceHolder.INSTANCE;
    }

    private Context context;
    private MediaSessionCompat mediaSession;


    private static class InstanceHolder {
        private static MediaSessionManager INSTANCE = new MediaSessionManager();
    }

    public void init(Context context) {
        this.context = context;
        // Calling init again builds another session and keeps only the newest one in mediaSession.
        createMediaSession();
    }

    private void createMediaSession() {
        try {
            // Media buttons are also routed to HeadsetControlReceiver as the session's event
            // receiver.
            ComponentName eventReceiver = new ComponentName(IflyHelper.getPackageName(), HeadsetControlReceiver.class.getName());
            mediaSession = new MediaSessionCompat(context, "MediaSessionManager", eventReceiver, null);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(mediaCallback);
            mediaSession.setActive(true);
        } catch (Throwable e) {
            // On any failure the session is left null, which turns postPlaybackState into a no-op.
            mediaSession = null;
        }
    }

    private MediaSessionCompat.Callback mediaCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            // Play, pause and skip-next are passed on as event codes 1, 2 and 3; the
            // skip-previous, stop and seek callbacks do nothing.
            HeadsetHelper.handleHeadsetEvent(context, 1);
        }

        @Override
        public void onPause() {
            HeadsetHelper.handleHeadsetEvent(context, 2);
        }

        @Override
        public void onSkipToNext() {
            HeadsetHelper.handleHeadsetEvent(context, 3);
        }

        @Override
        public void onSkipToPrevious() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onSeekTo(long pos) {

        }
    };

    public void postPlaybackState(String content) {
        // The update runs on the UI thread 500 ms later and reads the player's state at that
        // moment, not at the time of the call.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                if (mediaSession != null) {
                    PlayerService player = HMApp.getPlayer();
                    if (player != null) {
                        int playingOffset = player.getPlayingOffset();
                        // A playing offset of -1 is reported as position 0.
                        playingOffset = playingOffset == -1 ? 0 : playingOffset;
                        int playerState = player.getState();
                        // Playing is reported when the player says it is playing or its state is
                        // 3; anything else is reported as paused.
                        int state = (player.isPlaying() || playerState == 3) ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

                        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                                .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                                .setState(state, playingOffset, 1.0f)
                                .build());
                    }
                }
            }
        }, 500);
    }



}
