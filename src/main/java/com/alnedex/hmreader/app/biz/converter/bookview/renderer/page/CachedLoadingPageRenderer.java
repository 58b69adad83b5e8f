/*
 * Draws a loading page: the background, a centered loading message, a footer, and optionally a
 * read flag. It returns a click node over the read-flag area. Text widths are memoized in a static
 * map keyed by text size and text, so repeated renders of the same message skip measuring. The
 * caller can set the message with setText before rendering; a blank message falls back to a
 * default string. Footer geometry comes from the width and height given to the constructor, not
 * from the canvas.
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

import java.util.HashMap;
import java.util.Map;

public class CachedLoadingPageRenderer extends BasePageRenderer {
    /**
     * Shared by all instances and keyed by text size and text. Typeface changes never refresh an
     * entry, and no entry is removed here.
     */
    private static Map<String, Float> measureCache = new HashMap<>(101);
    private PageRenderer pageRenderer;
    private PageFlag pageInfo;
    private int width, height;
    private String text;

    public CachedLoadingPageRenderer(int width, int height, PageRenderer pageRenderer, PageFlag pageInfo) {
        this.width = width;
        this.height = height;
        this.pageRenderer = pageRenderer;
        this.pageInfo = pageInfo;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int drawMode) {
        TextPaint paint = AppConfigManager.getInfoPaint();
        RectF rect = PageRectCalc.getFooterRect(width, height);
        if (canDrawBackground(canvas, background)) {
            PageLayoutHelper.drawBackground(canvas, background);
            drawLoadingText(canvas);
            // Mode 4 skips the footer and read flag here and also skips the click node below.
            if (drawMode != 4) {
                PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
                if (config.isShowReadFlag()) {
                    PageLayoutHelper.drawReadFlag(canvas, canvas.getWidth(), canvas.getHeight());//画阅读标记
                }
            }
        } else {
            // Partial repaint: when the background is not redrawn in full, only the footer
            // rectangle is clipped and repainted, and only once PageState reports bit 1 as ready.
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
            // Click bounds use the read-flag rectangle computed without a bitmap, so the node
            // exists even when the read flag is not drawn.
            RectF bounds = PageLayoutHelper.getReadFlagRect((Bitmap) null, (float) width, (float) height);
            eventNode = new ClickEventNode(pageRenderer, bounds, pageInfo);
        }
        // Null in mode 4.
        return eventNode;
    }

    private static float measureCached(String text, TextPaint paint) {
        // With a text size of 42.0 and the text "abc", the key is "42.0|abc"; only size and text
        // go into the key.
        String key = paint.getTextSize() + "|" + text;
        Float value = measureCache.get(key);
        if (value != null) {
            return value;
        } else {
            float width = paint.measureText(text);
            measureCache.put(key, width);
            return width;
        }
    }

    private void drawLoadingText(HMCanvas canvas) {
        String text = this.text;
        if (StringUtils.isBlank(text)) {
            text = "正在加载,请稍候...";
        }
        TextPaint paint = AppConfigManager.getContentPaint();
        // The size is set before measuring, so the cache key reflects the configured font size
        // rather than whatever size the shared paint had.
        paint.setTextSize(AppConfigManager.getFontSize());
        float textWidth = measureCached(text, paint);
        // Centers the text horizontally; for example, a canvas 1080 wide and text 400 wide give x
        // = 340. y is the baseline at half the canvas height.
        int x = (int) ((canvas.getWidth() - textWidth) / 2);
        int y = canvas.getHeight() / 2;
        canvas.drawText(text, x, y, paint);
    }
}
