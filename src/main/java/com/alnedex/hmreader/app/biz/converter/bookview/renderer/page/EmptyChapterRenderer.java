/*
 * Renders the placeholder for a chapter with no content: the background, a centered hint, and a
 * footer outside mode 4. It returns a click node over the read-flag area. It shares the two-branch
 * pattern of the loading renderers, full draw or footer-only repaint, but takes footer geometry
 * from the canvas size. The hint paint is static and created lazily.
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
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ClickEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageFlag;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageLayoutHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.PageRectCalc;

public class EmptyChapterRenderer extends BasePageRenderer {
    private PageRenderer pageRenderer;
    private PageFlag pageInfo;

    public EmptyChapterRenderer(PageRenderer pageRenderer, PageFlag pageInfo) {
        this.pageRenderer = pageRenderer;
        this.pageInfo = pageInfo;
    }

    /**
     * The text size is set only when the paint is first created, so later font size changes do not
     * reach it. Color and typeface are refreshed on every call.
     */
    private static Paint emptyPaint;

    private static Paint getEmptyPaint() {
        if (emptyPaint == null) {
            emptyPaint = new Paint();
            emptyPaint.setAntiAlias(true);
            emptyPaint.setTextAlign(Paint.Align.CENTER);
            emptyPaint.setTextSize(AppConfigManager.getFontSize());
        }
        emptyPaint.setColor(AppConfigManager.getHintTextColor());
        emptyPaint.setTypeface(AppConfigManager.getTypeface());
        return emptyPaint;
    }

    private void drawEmptyHint(HMCanvas canvas) {
        int width = canvas.getWidth();
        Paint paint = getEmptyPaint();
        String hint = "章节为空";
        int x = width / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        // The cast applies to the float difference and the division by 2 is integer. For example,
        // height 1920 and textHeight 61.5 give 1858 / 2 = 929 as the baseline.
        int y = (int) (canvas.getHeight() - textHeight) / 2;
        canvas.drawText(hint, x, y, paint);
    }

    @Override
    protected BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int drawMode) {
        TextPaint paint = AppConfigManager.getInfoPaint();
        RectF rect = PageRectCalc.getFooterRect(canvas.getWidth(), canvas.getHeight());
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The full branch draws the hint and footer but no read flag, yet the click node below
        // still covers the read-flag rectangle outside mode 4.
        if (canDrawBackground(canvas, background)) {
            PageLayoutHelper.drawBackground(canvas, background);
            drawEmptyHint(canvas);
            if (drawMode != 4) {
                PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
            }
        } else {
            // Without a full background redraw, only the footer area is repainted, and only when
            // PageState bit 1 is ready.
            if (isPageReady(1)) {
                canvas.clipRect(rect);
                PageLayoutHelper.drawBackground(canvas, background);
                if (drawMode != 4) {
                    PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
                }
            }
        }
        ClickEventNode eventNode = null;
        if (drawMode != 4) {
            RectF bounds = PageLayoutHelper.getReadFlagRect((Bitmap) null, (float) width, (float) height);
            // Click bounds come from the read-flag rectangle computed without a bitmap and sized
            // to the canvas.
            eventNode = new ClickEventNode(pageRenderer, bounds, pageInfo);
        }
        return eventNode;
    }
}
