package com.iflytek.lab.util;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画布上的文字绘制
 */
public class CanvasUtils {

    private static final String ELLIPSIS = "…";

    /**
     * Draws text on one line from left with its baseline at y. Text wider than right - left is
     * cut and ends with an ellipsis; blank text or no room draws nothing.
     */
    public static void drawSingleLine(Canvas canvas, Paint paint, String text, float left, float right, float y) {
        if (StringUtils.isBlank(text) || right <= left) {
            return;
        }
        float maxWidth = right - left;
        if (paint.measureText(text) <= maxWidth) {
            canvas.drawText(text, left, y, paint);
            return;
        }
        float room = maxWidth - paint.measureText(ELLIPSIS);
        if (room <= 0) {
            return;
        }
        int count = paint.breakText(text, true, room, null);
        canvas.drawText(text.substring(0, count) + ELLIPSIS, left, y, paint);
    }
}
