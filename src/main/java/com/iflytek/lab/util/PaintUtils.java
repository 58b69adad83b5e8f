package com.iflytek.lab.util;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 文字度量
 */
public class PaintUtils {

    /**
     * Height of one line of text, from ascent to descent.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Baseline that centres one line of text vertically in rect.
     */
    public static float getBaseLine(RectF rect, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return rect.centerY() - (fm.ascent + fm.descent) / 2;
    }
}
