/*
 * Draws a battery outline with a cap on the right and a fill inside it. setColor and setLevel
 * store a value and invalidate the view, and onDraw paints all three parts from the stored values.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池图标：描边的电池，里面按电量填充
 */
public class BatteryView extends View {

    /**
     * Pixels used as the fill inset and the cap width, and half of it as the outline stroke.
     */
    private static final int STROKE = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.GRAY;
    private int levelWidth;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /** 电量部分的宽度（px） */
    public void setLevel(int levelWidth) {
        this.levelWidth = levelWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int capWidth = STROKE;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE / 2f);
        canvas.drawRect(STROKE / 2f, STROKE / 2f, w - capWidth - STROKE / 2f, h - STROKE / 2f, paint);
        paint.setStyle(Paint.Style.FILL);
        // The cap is the solid strip from a third to two thirds of the height.
        canvas.drawRect(w - capWidth, h / 3f, w, h * 2 / 3f, paint);
        // The fill width is capped at the body's inner space: in a 100 px wide view it is at most
        // 100 - 4 - 8 = 88 px, so a larger level stays inside the body.
        canvas.drawRect(STROKE, STROKE, STROKE + Math.min(levelWidth, w - capWidth - STROKE * 2), h - STROKE, paint);
    }
}
