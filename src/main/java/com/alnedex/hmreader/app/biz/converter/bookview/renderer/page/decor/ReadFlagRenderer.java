/*
 * Draws a small filled right triangle into the top-right corner of a page, with one lazily made
 * paint whose colour is refreshed from the theme on each call.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;

/**
 * 正在朗读的页面右上角的标记
 */
public class ReadFlagRenderer {

    private static final float SIZE = CommonUtils.dp2px_float(HMApp.getApp(), 16);

    private static Paint paint;

    /**
     * A triangle in the top right corner in the theme's highlight colour. In scroll mode (4) it
     * sits below the view's top padding.
     */
    public static void draw(Canvas canvas, RenderConfig config) {
        // A null config falls back to the page's top edge.
        float top = config != null && config.mFlipModeId == BookView.FLIP_MODE_SCROLL ? config.mVTP : 0;
        float right = canvas.getWidth();
        // Vertices: SIZE left of the right edge on top, the corner itself, and SIZE down the right
        // edge.
        Path path = new Path();
        path.moveTo(right - SIZE, top);
        path.lineTo(right, top);
        path.lineTo(right, top + SIZE);
        path.close();
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        }
        // Set on every call, since the shared paint would otherwise keep an earlier theme's
        // colour.
        paint.setColor(AppConfigManager.getTheme().getHighlightColor());
        canvas.drawPath(path, paint);
    }
}
