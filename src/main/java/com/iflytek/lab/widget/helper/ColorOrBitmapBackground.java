package com.iflytek.lab.widget.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A page background: a bitmap stretched over the canvas, or a plain colour when there is no
 * usable bitmap.
 */
public class ColorOrBitmapBackground {

    private Integer color;
    private Bitmap bitmap;
    private final Rect dst = new Rect();

    public ColorOrBitmapBackground(Integer color, Bitmap bitmap) {
        this.color = color;
        this.bitmap = bitmap;
    }

    public void setColorValue(int color) {
        this.color = color;
    }

    /**
     * True while the bitmap is there and not recycled.
     */
    public boolean isBitmapReady() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Frees the bitmap; the colour, if any, is drawn from then on.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (isBitmapReady()) {
            dst.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bitmap, null, dst, null);
        } else if (color != null) {
            canvas.drawColor(color);
        }
    }
}
