/*
 * Draws a loading page from a text given at construction: the background, a centered message, and
 * a footer and read flag outside mode 4. It returns a click node over the read-flag area. Footer
 * and click geometry come from the constructor's width and height. When the background is not
 * redrawn in full, only the footer rectangle is repainted once PageState bit 1 is ready. The
 * shared content paint's text size is saved and restored around the measurement.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.util.StringUtils;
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

public class LoadingPageRenderer extends BasePageRenderer {
    private PageRenderer pageRenderer;
    private PageFlag pageInfo;
    private String loadingText;
    private int width;
    private int height;

    public LoadingPageRenderer(int width, int height, String loadingText, PageRenderer pageRenderer, PageFlag pageInfo) {
        this.width = width;
        this.height = height;
        this.loadingText = loadingText;
        this.pageRenderer = pageRenderer;
        this.pageInfo = pageInfo;
    }

    @Override
    protected BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int drawMode) {
        TextPaint paint = AppConfigManager.getInfoPaint();
        // The footer rectangle comes from the constructor size, so it matches the canvas only if
        // the two sizes agree.
        RectF rect = PageRectCalc.getFooterRect(width, height);
        if (canDrawBackground(canvas, background)) {
            PageLayoutHelper.drawBackground(canvas, background);
            drawLoadingText(canvas);
            if (drawMode != 4) {
                PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
                if (config.isShowReadFlag()) {
                    PageLayoutHelper.drawReadFlag(canvas, canvas.getWidth(), canvas.getHeight());//画阅读标记
                }
            }
        } else {
            // This partial repaint draws the footer only outside drawMode 4, like the full branch.
            if (drawMode != 4 && isPageReady(1)) {
                canvas.clipRect(rect);
                PageLayoutHelper.drawBackground(canvas, background);
                PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
            }
        }
        ClickEventNode eventNode = null;
        if (drawMode != 4) {
            // Click bounds use the read-flag rectangle without a bitmap; the node exists even when
            // the flag is hidden.
            RectF bounds = PageLayoutHelper.getReadFlagRect((Bitmap) null, (float) width, (float) height);
            eventNode = new ClickEventNode(pageRenderer, bounds, pageInfo);
        }
        return eventNode;
    }

    private void drawLoadingText(HMCanvas canvas) {
        String text = loadingText;
        if (StringUtils.isBlank(text)) {
            text = "正在加载,请稍候...";
        }

        TextPaint paint = AppConfigManager.getContentPaint();
        // The content paint is shared, so its size is saved here and restored at the end.
        float textSize = paint.getTextSize();
        paint.setTextSize(AppConfigManager.getFontSize());
        float textWidth = paint.measureText(text);
        // Centers the text horizontally, with its baseline at half the canvas height; a canvas
        // 1080 wide and text 300 wide give x = 390.
        int x = (int) ((canvas.getWidth() - textWidth) / 2);
        int y = canvas.getHeight() / 2;
        canvas.drawText(text, x, y, paint);

        paint.setTextSize(textSize);
    }
}
