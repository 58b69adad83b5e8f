package com.iflytek.lab.player.video;

/**
 * Events of an ExoVideoPlayer, on the main thread.
 */
public interface OnVideoPlayerListener {

    /** The video's own width and height, once known. */
    void onVideoSizeChanged(int width, int height);

    /** The new play state, one of the ExoVideoPlayer STATE_ values. */
    void onPlayerStateChanged(int state);

    /** A repeating video starts over. */
    void onPlayerRepeate();
}
