/*
 * Static helpers for page chrome: filling the background, the rect of a listen mark centred at the
 * page bottom, the rect of a buy button at the top right, and drawing the mark. Sizes are dp
 * turned into px once, at class load, through HMApp's application. getClickRect and drawReadFlag
 * both take their rect from getReadFlagRect, so with no icon the drawn mark and its tap area are
 * the same.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;

/**
 * 页面背景，以及听书标记和购买按钮的位置
 */
public class PageLayoutHelper {

    /** 听书标记的边长 */
    private static final float READ_FLAG_SIZE = CommonUtils.dp2px_float(HMApp.getApp(), 18);
    /** 听书标记与页面底边的距离 */
    private static final float READ_FLAG_BOTTOM = CommonUtils.dp2px_float(HMApp.getApp(), 1);
    /**
     * Buy button size and its gap from the page's right edge, in px.
     */
    private static final float BUY_BUTTON_WIDTH = CommonUtils.dp2px_float(HMApp.getApp(), 64);
    private static final float BUY_BUTTON_HEIGHT = CommonUtils.dp2px_float(HMApp.getApp(), 24);
    private static final float BUY_BUTTON_MARGIN = CommonUtils.dp2px_float(HMApp.getApp(), 16);

    /**
     * Shared by every drawReadFlag call and made on first use.
     */
    private static Paint readFlagPaint;

    /**
     * A null background draws nothing.
     */
    public static void drawBackground(Canvas canvas, ColorOrBitmapBackground background) {
        if (background != null) {
            background.draw(canvas);
        }
    }

    /**
     * The listen mark sits centred at the bottom of a page of the given size. With an icon bitmap
     * the rect takes the bitmap's size.
     */
    public static RectF getReadFlagRect(Bitmap icon, float pageWidth, float pageHeight) {
        float width = icon != null ? icon.getWidth() : READ_FLAG_SIZE;
        float height = icon != null ? icon.getHeight() : READ_FLAG_SIZE;
        float left = (pageWidth - width) / 2;
        // Assuming density 3 on a 1080x1920 page, the mark is 54 px with a 3 px gap: left = (1080
        // - 54) / 2 = 513, top = 1920 - 3 - 54 = 1863.
        float top = pageHeight - READ_FLAG_BOTTOM - height;
        return new RectF(left, top, left + width, top + height);
    }

    public static RectF getReadFlagRect(Canvas canvas, int pageWidth, int pageHeight) {
        return getReadFlagRect((Bitmap) null, (float) pageWidth, (float) pageHeight);
    }

    /**
     * 画听书标记：圆圈里一个播放三角，颜色同页面的提示文字
     *
     * @return 标记所在的区域
     */
    public static RectF drawReadFlag(Canvas canvas, int pageWidth, int pageHeight) {
        RectF rect = getReadFlagRect((Bitmap) null, (float) pageWidth, (float) pageHeight);
        Paint paint = getReadFlagPaint();
        paint.setColor(AppConfigManager.getHintTextColor());
        // The stroke is a twelfth of the width and the radius is shrunk by it, so the ring stays
        // inside the rect; 54 px gives stroke 4.5 and radius 22.5.
        float stroke = rect.width() / 12;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2 - stroke, paint);

        // The triangle points right, a little right of centre so it looks centred.
        float r = rect.width() / 4;
        // The right-pointing triangle spans cx - r/2 to cx + r across and cy - r to cy + r down;
        // for a 54 px mark r is 13.5.
        float cx = rect.centerX() + r / 4;
        float cy = rect.centerY();
        Path path = new Path();
        path.moveTo(cx - r / 2, cy - r);
        path.lineTo(cx + r, cy);
        path.lineTo(cx - r / 2, cy + r);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        return rect;
    }

    /** 听书标记的点击区域 */
    public static RectF getClickRect(Bitmap icon, float pageWidth, float pageHeight) {
        return getReadFlagRect(icon, pageWidth, pageHeight);
    }

    /**
     * The buy button sits at the top right of the page, top px below the top edge.
     */
    public static RectF getBuyButtonRect(Canvas canvas, int pageWidth, int pageHeight, float top) {
        // Assuming density 3 on a 1080 px wide page: right = 1080 - 48 = 1032, left = 1032 - 192 =
        // 840, and the button is 72 px tall from top.
        float right = pageWidth - BUY_BUTTON_MARGIN;
        return new RectF(right - BUY_BUTTON_WIDTH, top, right, top + BUY_BUTTON_HEIGHT);
    }

    public static RectF getBuyRect(Canvas canvas, int pageWidth, int pageHeight, float top) {
        return getBuyButtonRect(canvas, pageWidth, pageHeight, top);
    }

    private static Paint getReadFlagPaint() {
        if (readFlagPaint == null) {
            readFlagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        return readFlagPaint;
    }
}
