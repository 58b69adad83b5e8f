package com.iflytek.msc;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the iFlytek MSC speech synthesis engine, which can't be had. It speaks nothing: it
 * walks the text it is given clause by clause (cut after the punctuation the app breaks on) and
 * reports each clause and the end of the text through the listener, on the main looper, taking
 * a time proportional to the clause length and the speed.
 */
public class SpeechEngine {

    /** What the app cuts sentences after (the same set as its subtitle lines). */
    public static final String BREAKS = "!\uff01.\u3002?\uff1f\u2026\n\r\uff0c,\uff1a\u201d\u201c\":";
    /** Time per character at the normal speed (50). */
    public static final long MS_PER_CHAR = 100;

    public interface Listener {

        /** The clause [start, end) of the text is being spoken. */
        void onSpeakProgress(int start, int end);

        /** The end of the text was reached. */
        void onCompleted();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private String text;
    private int position;
    private int speed = 50;
    private boolean paused;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            speakNext();
        }
    };

    public SpeechEngine(Listener listener) {
        this.listener = listener;
    }

    /** 0..100, 50 is the normal speed. */
    public void setSpeed(int speed) {
        this.speed = Math.max(1, speed);
    }

    public void startSpeaking(String text, int offset) {
        stopSpeaking();
        this.text = text;
        this.position = Math.max(0, offset);
        handler.post(step);
    }

    public void pauseSpeaking() {
        paused = true;
        handler.removeCallbacks(step);
    }

    /** Whether there was a paused text to go on with. */
    public boolean resumeSpeaking() {
        if (paused && text != null) {
            paused = false;
            handler.post(step);
            return true;
        }
        return false;
    }

    public void stopSpeaking() {
        handler.removeCallbacks(step);
        paused = false;
        text = null;
    }

    public boolean isSpeaking() {
        return text != null && !paused;
    }

    private void speakNext() {
        if (text == null || paused) {
            return;
        }
        int length = text.length();
        while (position < length && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
        if (position >= length) {
            text = null;
            listener.onCompleted();
            return;
        }
        int end = position;
        while (end < length && BREAKS.indexOf(text.charAt(end)) < 0) {
            end++;
        }
        while (end < length && BREAKS.indexOf(text.charAt(end)) >= 0) {
            end++;
        }
        int start = position;
        position = end;
        handler.postDelayed(step, (end - start) * MS_PER_CHAR * 50 / speed);
        listener.onSpeakProgress(start, end);
    }
}
