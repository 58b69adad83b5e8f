package com.alnedex.hmreader.app.player;

/**
 * 播放器正在朗读的一段文字，由语音合成引擎播放
 */
public class PlayingItem {

    /**
     * Hands the text to the speech engine, to be read from the offset on. The engine belongs to
     * listening, which is not built yet, so nothing is read.
     *
     * @param isNew whether this text replaces what was read before
     */
    public void play(String text, int offset, boolean isNew) {
    }
}
