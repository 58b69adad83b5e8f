package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.PaintUtils;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.TimeBatteryHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;

/**
 * 页面的正文区域和页脚：页脚左边是时间和电量
 */
public class PageRectCalc {

    private static final float BATTERY_GAP = CommonUtils.dp2px_float(HMApp.getApp(), 4);

    private static Paint batteryPaint;

    /**
     * The text area: the page less the reader's horizontal and vertical paddings.
     */
    public static RectF getContentRect(int width, int height) {
        AppConfigManager.FontSettings settings = AppConfigManager.getFontSettings();
        float paddingX = settings.horizontalPadding;
        float paddingY = settings.getVerticalPadding(width, height);
        return new RectF(paddingX, paddingY, width - paddingX, height - paddingY);
    }

    /**
     * The band below the text area, the whole page wide.
     */
    public static RectF getFooterRect(int width, int height) {
        float paddingY = AppConfigManager.getFontSettings().getVerticalPadding(width, height);
        return new RectF(0, height - paddingY, width, height);
    }

    /**
     * Draws the time and the battery of a text page in timeRect. Without a rect, TextPage's
     * shared time rect is made for this canvas first.
     */
    public static void drawProgress(Canvas canvas, TextPaint paint, RectF timeRect, RectF contentRect) {
        if (timeRect == null) {
            TextPage.updateTimeRect(paint, canvas.getWidth(), canvas.getHeight());
            timeRect = TextPage.timeRect;
        }
        drawTimeAndBattery(canvas, paint, timeRect);
    }

    /**
     * Draws the time and the battery in timeArea, or at the left of footerRect when there is no
     * area.
     */
    public static void drawFooter(Canvas canvas, TextPaint paint, RectF timeArea, RectF footerRect) {
        RectF area = timeArea;
        if (area == null) {
            float left = AppConfigManager.getFontSettings().horizontalPadding;
            float textHeight = PaintUtils.getTextHeight(paint);
            float top = footerRect.centerY() - textHeight / 2;
            area = new RectF(left, top, left + paint.measureText("00:00"), top + textHeight);
        }
        drawTimeAndBattery(canvas, paint, area);
    }

    /**
     * The time from TimeBatteryHelper at the left of area; the battery gauge after it, filled by
     * the last reported level. No level reported yet draws no gauge.
     */
    private static void drawTimeAndBattery(Canvas canvas, TextPaint paint, RectF area) {
        String time = TimeBatteryHelper.getFormattedTime();
        float baseLine = PaintUtils.getBaseLine(area, paint);
        canvas.drawText(time, area.left, baseLine, paint);

        int scale = TimeBatteryHelper.getBatteryScale();
        if (scale <= 0) {
            return;
        }
        float level = Math.max(0f, Math.min(1f, (float) TimeBatteryHelper.getBatteryLevel() / scale));
        float height = area.height() * 0.6f;
        float width = height * 2f;
        float left = area.left + paint.measureText(time) + BATTERY_GAP;
        float top = area.centerY() - height / 2;
        float stroke = Math.max(1f, height / 10);

        Paint p = getBatteryPaint();
        p.setColor(paint.getColor());
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(stroke);
        canvas.drawRect(left, top, left + width, top + height, p);
        p.setStyle(Paint.Style.FILL);
        // the cap on the right end
        canvas.drawRect(left + width, top + height / 4, left + width + stroke * 2, top + height * 3 / 4, p);
        float inset = stroke * 1.5f;
        canvas.drawRect(left + inset, top + inset, left + inset + (width - inset * 2) * level, top + height - inset, p);
    }

    private static Paint getBatteryPaint() {
        if (batteryPaint == null) {
            batteryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        return batteryPaint;
    }
}
