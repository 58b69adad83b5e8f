package com.alnedex.hmreader.app.player;

import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.iflytek.msc.SpeechEngine;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 播放器正在朗读的一段文字，由语音合成引擎播放。听书替换规则（读音，如 长[=zhang3]）只在交给引擎的
 * 文字里，进度仍按显示的文字计
 */
public class PlayingItem {

    /** A pronunciation mark of a speech rule: the engine reads it, the page does not show it. */
    private static final Pattern MARK = Pattern.compile("\\[=[a-z]+[1-4]\\]");

    private final SpeechEngine engine;
    private String text;
    /** The text as the engine reads it, with the speech rules applied. */
    private String spoken;
    private List<ReplaceRule> speechRules;

    public PlayingItem(final SpeechEngine.Listener listener) {
        engine = new SpeechEngine(new SpeechEngine.Listener() {
            @Override
            public void onSpeakProgress(int start, int end) {
                listener.onSpeakProgress(toShown(start), toShown(end));
            }

            @Override
            public void onCompleted() {
                listener.onCompleted();
            }
        });
    }

    /** The speech (type 2) replace rules of the book played; null for none. */
    public void setSpeechRules(List<ReplaceRule> speechRules) {
        this.speechRules = speechRules;
    }

    /**
     * Hands the text to the speech engine, to be read from the offset on.
     *
     * @param isNew whether this text replaces what was read before
     */
    public void play(String text, int offset, boolean isNew) {
        this.text = text;
        spoken = text;
        if (speechRules != null) {
            for (ReplaceRule rule : speechRules) {
                spoken = spoken.replace(rule.oldContent, rule.newContent);
            }
        }
        PlayerCallTracker.getInstance().track("play offset=" + offset + " isNew=" + isNew);
        engine.startSpeaking(spoken, toSpoken(offset));
    }

    /** An offset in the text read as one in the text shown: the marks before it taken out. */
    private int toShown(int offset) {
        int shown = offset;
        Matcher mark = MARK.matcher(spoken);
        while (mark.find() && mark.start() < offset) {
            shown -= Math.min(mark.end(), offset) - mark.start();
        }
        return shown;
    }

    /** An offset in the text shown as one in the text read, past the marks up to it. */
    private int toSpoken(int offset) {
        Matcher mark = MARK.matcher(spoken);
        while (mark.find() && mark.start() <= offset) {
            offset += mark.end() - mark.start();
        }
        return offset;
    }

    /** The text being read, as shown, or null. */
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
