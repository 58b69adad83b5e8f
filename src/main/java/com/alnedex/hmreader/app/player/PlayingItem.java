package com.alnedex.hmreader.app.player;

import com.iflytek.msc.SpeechEngine;

/**
 * 播放器正在朗读的一段文字，由语音合成引擎播放
 */
public class PlayingItem {

    private final SpeechEngine engine;
    private String text;

    public PlayingItem(SpeechEngine.Listener listener) {
        engine = new SpeechEngine(listener);
    }

    /**
     * Hands the text to the speech engine, to be read from the offset on.
     *
     * @param isNew whether this text replaces what was read before
     */
    public void play(String text, int offset, boolean isNew) {
        this.text = text;
        PlayerCallTracker.getInstance().track("play offset=" + offset + " isNew=" + isNew);
        engine.startSpeaking(text, offset);
    }

    /** The text being read, or null. */
    public String getText() {
        return text;
    }

    public void setSpeed(int speed) {
        engine.setSpeed(speed);
    }

    public void pause() {
        PlayerCallTracker.getInstance().track("pause");
        engine.pauseSpeaking();
    }

    /** Whether a paused text goes on; false when there is none. */
    public boolean resume() {
        PlayerCallTracker.getInstance().track("resume");
        return engine.resumeSpeaking();
    }

    public void stop() {
        PlayerCallTracker.getInstance().track("stop");
        engine.stopSpeaking();
    }
}
