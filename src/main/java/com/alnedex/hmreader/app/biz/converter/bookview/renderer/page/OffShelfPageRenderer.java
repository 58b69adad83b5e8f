/*
 * Renders a notice page: background, a single centred line read from a string resource, and the
 * footer. It then returns a click node for the page unless readMode is 4. When canDrawBackground
 * refuses, only the footer is repainted under a clip and no notice is drawn. The paint, the
 * measured width and the notice text are static and shared across instances.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ClickEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageFlag;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageLayoutHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.PageRectCalc;

public class OffShelfPageRenderer extends BasePageRenderer {
    private PageRenderer pageRenderer;
    private PageFlag pageInfo;
    /**
     * Shared by all instances. offShelfText is loaded once on the first draw and textWidth is
     * overwritten on every draw, so -1 only means nothing has been measured yet.
     */
    private static Paint offShelfPaint;
    private static float textWidth = -1f;
    private static String offShelfText = null;

    /**
     * The lock covers only the creation of the paint. Colour, text size and typeface are applied
     * again on every call, so a theme or font change reaches the next draw.
     */
    private void initPaint() {
        // This is the same monitor PayPageRenderer uses for its paint, so creation of both shared
        // paints is serialised on one lock.
        synchronized (PageLayoutHelper.class) {
            if (offShelfPaint == null) {
                offShelfPaint = new Paint();
                offShelfPaint.setAntiAlias(true);
            }
        }

        offShelfPaint.setColor(AppConfigManager.getFontColor());
        offShelfPaint.setTextSize(AppConfigManager.getFontSize());
        offShelfPaint.setTypeface(AppConfigManager.getTypeface());
    }

    public OffShelfPageRenderer(PageRenderer pageRenderer, PageFlag pageInfo) {
        this.pageRenderer = pageRenderer;
        this.pageInfo = pageInfo;
    }

    @Override
    protected BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground cb, RenderConfig poster, int readMode) {
        RectF rect;

        TextPaint paint = AppConfigManager.getStatusBarPaint();
        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();
        rect = PageRectCalc.getFooterRect(canvasWidth, canvasHeight);

        if (canDrawBackground(canvas, cb)) {
            PageLayoutHelper.drawBackground(canvas, cb);
            drawOffShelfText(canvas);
            if (readMode != 4) {
                PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
                if (poster.isShowReadFlag()) {
                    PageLayoutHelper.drawReadFlag(canvas, canvas.getWidth(), canvas.getHeight());
                }
            }
        } else {
            if (isPageReady(1)) {
                // Restricts the repaint to the footer rectangle so the rest of the canvas is not
                // painted over.
                canvas.clipRect(rect);
                PageLayoutHelper.drawBackground(canvas, cb);

                if (readMode != 4) {
                    PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
                }
            }
        }

        if (readMode != 4) {
            rect = PageLayoutHelper.getClickRect((Bitmap) null, (float) canvasWidth, (float) canvasHeight);
            return new ClickEventNode(pageRenderer, rect, pageInfo);
        } else {
            return null;
        }
    }

    /**
     * Always returns null; the caller ignores it, and the page's only touch region comes from
     * createEventNode.
     */
    private BookViewEventNode drawOffShelfText(HMCanvas canvas) {
        if (offShelfText == null) {
            offShelfText = HMApp.getApp().getString(R.string.off_shelf_read_tip);
        }

        int height = canvas.getHeight();
        int width = canvas.getWidth();
        initPaint();

        // The width is measured on each draw, with the paint's current size and typeface.
        textWidth = offShelfPaint.measureText(offShelfText);

        // The baseline sits at the exact vertical middle, so the glyphs appear just above centre.
        int marginTop = height / 2;
        canvas.drawText(offShelfText, (width - textWidth) / 2f, marginTop, offShelfPaint);

        return null;
    }
}
