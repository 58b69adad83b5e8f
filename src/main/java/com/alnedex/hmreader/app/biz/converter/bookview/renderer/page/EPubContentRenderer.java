/*
 * Renders one EPub page. It draws the background, the catalog title, the progress text and the
 * footer, but only for non-cover pages. It then draws the page body through PageDrawer, with any
 * highlight that overlaps the page. Mode 4 drops the catalog title, progress, footer and read-flag
 * click node. The result combines the body's event node with an optional read-flag click node.
 * Chapter and page indexes come from setIndex, which callers invoke after construction; the
 * chapter index selects which highlight range the provider returns. Start and end offsets come
 * from the page's first and last items.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.CanvasUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PaintUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.CompositeBookViewEvent;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ClickEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.highlight.HighlightProvider;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageDrawer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageLayoutHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.PageRectCalc;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.ReadFlagRenderer;

public class EPubContentRenderer extends PageBase {

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#5385DA");

    private int chapterIndex;
    private int pageIndex;
    private EPubPage page;
    private HighlightProvider highlightProvider;
    private Range highlightRange = new Range(0, 0);
    private int pageTopOffset = 0;
    private PageRenderer pageRenderer;

    public EPubContentRenderer(EPubPage page, PageRenderer pageRenderer, HighlightProvider highlightProvider, int topOffset) {
        this.pageRenderer = pageRenderer;
        this.highlightProvider = highlightProvider;
        this.page = page;
        this.pageTopOffset = topOffset;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public EPubContentRenderer setIndex(int index, int pageIndex) {
        this.chapterIndex = index;
        this.pageIndex = pageIndex;
        return this;
    }

    /**
     * Builds highlight info when the provider's range for this chapter overlaps the page. The full
     * range is passed on, not clipped to the page. Example with a page from 100 to 200: 50–120
     * matches through the first branch, 50–100 does not, 150–300 matches through the second, and a
     * range starting at 200 does not.
     */
    private EPubPage.HighlightInfo findHighlight() {
        EPubPage.HighlightInfo highlightInfo = null;
        Range range = highlightProvider == null ? null : highlightProvider.getHighlightRange(chapterIndex);
        if (range != null && !range.isEmpty()) {
            int pageStart = page.start();
            int pageEnd = page.end();
            if (range.start < pageStart) {
                if (range.end > pageStart) {
                    highlightInfo = new EPubPage.HighlightInfo();
                    highlightInfo.range = range;
                    highlightInfo.textColor = AppConfigManager.getTheme().getTextColor();
                    highlightInfo.backColor = AppConfigManager.getTheme().getHighlightColor();
                    highlightInfo.chapterIndex = chapterIndex;
                }
            } else if (range.start < pageEnd) {
                highlightInfo = new EPubPage.HighlightInfo();
                highlightInfo.range = range;
                highlightInfo.textColor = AppConfigManager.getTheme().getTextColor();
                highlightInfo.backColor = AppConfigManager.getTheme().getHighlightColor();
                highlightInfo.chapterIndex = chapterIndex;
            }
        }
        return highlightInfo;
    }

    private void drawCatalogTitle(Canvas canvas, TextPaint paint, int drawMode) {
        if (page.mCatalogItem != null && drawMode != 4) {//绘制目录,有目录才绘制
            String catalogText = page.mCatalogItem.text;
            // The baseline is gapPx plus one text size below pageTopOffset, so the whole text line
            // sits below the gap.
            float top = gapPx + paint.getTextSize() + pageTopOffset;
            CanvasUtils.drawSingleLine(canvas, paint, catalogText, TextPageRenderer.paddingRight, canvas.getWidth() - TextPageRenderer.paddingRight, top);
        }
    }

    private void drawProgress(Canvas canvas, TextPaint paint) {
        if (!StringUtils.isBlank(page.mProgress)) {
            float textWidth = paint.measureText(page.mProgress);
            // Right-aligns the progress text so it ends TextPage.margin from the right edge.
            float left = canvas.getWidth() - TextPage.margin - textWidth;
            // Refreshes the shared timeRect for this canvas and paint before the baseline is
            // taken from it. The text sits right-aligned at margin.
            TextPage.updateTimeRect(paint, canvas.getWidth(), canvas.getHeight());
            float top = PaintUtils.getBaseLine(TextPage.timeRect, paint);
            canvas.drawText(page.mProgress, left, top, paint);
        }
    }

    @Override
    protected BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int drawMode) {
        Logging.d("HMEPubContentPage", "doDraw");
        TextPaint paint = AppConfigManager.getInfoPaint();
        //绘制背景
        if (!page.isCover) {
            PageLayoutHelper.drawBackground(canvas, background);
        }

        // Cover pages skip every decoration and draw only the body.
        if (!page.isCover) {
            //绘制目录
            drawCatalogTitle(canvas, paint, drawMode);
            //绘制进度
            if (drawMode != 4) {
                drawProgress(canvas, paint);
            }
        }
        //绘制正文
        TextPaint textPaint = AppConfigManager.getContentPaint();
        int textColor = AppConfigManager.getTheme().getTextColor();
        EPubPage.HighlightInfo highlight = findHighlight();
        boolean visibleSuperScript = AppConfigManager.isShowSuperScript(HMApp.getApp());
        // The same theme color is passed for both color arguments.
        BookViewEventNode contentEvent = PageDrawer.drawPage(page, canvas, textPaint, textColor, textColor, visibleSuperScript, config, highlight, pageRenderer, highlightProvider);

        ClickEventNode eventNode = null;

        if (!page.isCover && drawMode != 4) {
            RectF rect = PageRectCalc.getFooterRect(canvas.getWidth(), canvas.getHeight());
            // timeRect is only refreshed by drawProgress, and only when progress text is
            // non-blank.
            PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);

            RectF boundle = null;
            // The click node is created only when the read flag is drawn, and uses the rectangle
            // that drawReadFlag returns.
            if (config.isShowReadFlag()) {
                boundle = PageLayoutHelper.drawReadFlag(canvas, canvas.getWidth(), canvas.getHeight());//画阅读标记
                eventNode = new ClickEventNode(pageRenderer, boundle, highlightProvider);
            }
        }

        // This marker is drawn whenever the provider has a highlight within the page's range, even
        // on covers and in mode 4.
        if (highlightProvider != null && highlightProvider.hasHighlight(chapterIndex, page.start(), page.end())) {
            ReadFlagRenderer.draw(canvas, config);
        }
        // eventNode may be null here.
        return new CompositeBookViewEvent(contentEvent, eventNode);
    }

    @Override
    public int getChapterIndex() {
        return chapterIndex;
    }

    @Override
    public int getStartOffset() {
        // Returns -1 for a missing or empty page; otherwise the first item's text position.
        return page == null || page.isEmpty() ? -1 : page.getItem(0).textPosition;
    }

    @Override
    public int getEndOffset() {
        // The end is exclusive: a last item at position 199 gives 200.
        return page == null || page.isEmpty() ? -1 : page.getLastItem().textPosition + 1;
    }
}
