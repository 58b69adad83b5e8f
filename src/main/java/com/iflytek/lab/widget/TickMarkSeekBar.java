/*
 * Seek bar that declares TickMark, an immutable pair of a float value and the label text shown for
 * it.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * 带刻度的拖动条：刻度为一个值与其显示的文字
 */
public class TickMarkSeekBar extends AppCompatSeekBar {

    /**
     * Only the constructor with attributes exists, so the bar is created from a layout.
     */
    public TickMarkSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One tick: its value and the label shown under it. */
    public static class TickMark {
        public final float value;
        public final String text;

        public TickMark(float value, String text) {
            this.value = value;
            this.text = text;
        }
    }
}
