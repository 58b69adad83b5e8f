/*
 * Draws one laid-out text page onto a canvas and returns the touch targets it creates. drawPage
 * gets the content rectangle and calls drawContent, which paints in order: background, header
 * lines (first page only), body lines with the reading highlight, then progress, time, the read
 * mark and the page title. It may also build a click node for the read flag and a buy node for
 * chapter pages. timeRect, cachedTimeY and cachedPaint are static, so every page shares them, and
 * updateTimeRect must run before the time is drawn. A page needs a HighlightProvider before
 * drawing and must not be drawn after release.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.CanvasUtils;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PaintUtils;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.CompositeBookViewEvent;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.book.domain.BookTheme;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.event.BuyEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ChapterPageInfo;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ClickEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageFlag;
import com.alnedex.hmreader.app.biz.converter.bookview.highlight.HighlightProvider;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageLayoutHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.PageRectCalc;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.ReadFlagRenderer;

import java.util.LinkedList;
import java.util.List;

public class TextPage extends PageBase {

    public int pageIndex;
    public int layoutIndex;
    public int layoutCount;
    public int sectionIndex;
    public int chapterOffset;
    private int sideOffset;
    public float padding;
    public int pageId;
    public String chapterTitle;
    public PageFlag flag;

    /**
     * Drawn and fully highlighted only when pageIndex is 0, and drawContent then iterates it
     * without a null check, so it must be set on first pages.
     */
    public List<TextLine> headerLines;
    public List<TextLine> bodyLines;

    public String timeText = "";
    public float textOffset;

    /**
     * Static values are computed once from the application context when the class loads.
     */
    public static final float margin = CommonUtils.dp2px(HMApp.getApp(), 8f);
    private static final float timeMargin = CommonUtils.dp2px(HMApp.getApp(), 5f);
    /**
     * Shared by every page. It stays null until updateTimeRect runs, and drawTimeText and
     * drawProgress read it.
     */
    public static RectF timeRect = null;
    private static int cachedTimeY = 0;

    private static Paint cachedPaint;

    private HighlightProvider rangeProvider;
    private Range highlightRange = new Range(0, 0);

    public PageRenderer renderer;

    public String pageTitle;

    public TextPage(int pageIndex, int layoutIndex, int layoutCount,
                    int sectionIndex, int chapterOffset,
                    int sideOffset, float padding, String chapterTitle, int pageId) {
        this.pageIndex = pageIndex;
        this.layoutIndex = layoutIndex;
        this.layoutCount = layoutCount;
        this.sectionIndex = sectionIndex;
        this.chapterOffset = chapterOffset;
        this.sideOffset = sideOffset;
        this.padding = padding;
        this.pageId = pageId;
        this.chapterTitle = chapterTitle;
        bodyLines = new LinkedList<>();
        Logging.d("TextPageBreaker", "pageIndex=" + pageIndex + "\n\n");
    }

    public void setRangeProvider(HighlightProvider provider) {
        this.rangeProvider = provider;
    }

    /**
     * Builds the rectangle the clock occupies. It is rebuilt only when none exists or timeY
     * differs from the last call. With a null paint, the shared cached paint does the measuring.
     */
    public static void updateTimeRect(TextPaint paint, int screenHeight, int timeY) {
        Paint timePaint = paint;
        if (paint == null) {
            timePaint = getCachedPaint();
        }
        if (timeRect == null || timeY != cachedTimeY) {
            cachedTimeY = timeY;
            // Measures the sample "00:00" by summing its per-character widths, giving a fixed
            // width for any time shown.
            int len = "00:00".length();
            float[] textWidths = new float[len];
            timePaint.getTextWidths("00:00", textWidths);
            float timeWidth = 0;
            for (int i = 0; i < len; i++) {
                timeWidth += textWidths[i];
            }
            float left = margin;
            float bottom = timeY - timeMargin;
            // When the screen is taller than timeY, the box is shifted right by the notch height.
            // The bottom always sits timeMargin above timeY, and the top is one text height above
            // the bottom.
            if (screenHeight > timeY) {
                left += (float) PageBreaker.getNotchHeight();
            }
            float right = left + timeWidth;
            float top = bottom - PaintUtils.getTextHeight(timePaint);
            timeRect = new RectF(left, top, right, bottom);
        }
    }

    @Override
    protected BookViewEventNode drawPage(HMCanvas canvas, ColorOrBitmapBackground bg, RenderConfig config, int drawFlag) {
        // Asks the provider directly, so drawing with no provider set fails here.
        Range range = rangeProvider.getHighlightRange(pageId);
        try {
            RectF contentRect = PageRectCalc.getContentRect(layoutIndex, layoutCount);
            return drawContent(canvas, bg, contentRect, config, drawFlag);
        } finally {
            // Runs even if drawContent throws. It records the provider's range, or the empty range
            // [0,0) when there is none.
            if (range == null) {
                highlightRange.setStart(0).setEnd(0);
            } else {
                highlightRange.setStart(range.start).setEnd(range.end);
            }
        }
    }

    private BookViewEventNode drawContent(HMCanvas canvas, ColorOrBitmapBackground bg, RectF contentRect, RenderConfig config, int forWhat) {
        BookViewEventNode eventNode = null;
        //绘制背景
        PageLayoutHelper.drawBackground(canvas, bg);
        //绘制标题及其高亮
        if (pageIndex == 0) {
            TextPaint mPaint = AppConfigManager.getTitlePaint();
            for (TextLine line : headerLines) {
                line.draw(canvas, mPaint);
            }
        }
        //绘制内容
        TextPaint cPaint = AppConfigManager.getContentPaint();
        BookTheme theme = AppConfigManager.getTheme();
        Paint hlPaint = getCachedPaint();
        TextPaint timePaint = AppConfigManager.getInfoPaint();
        hlPaint.setColor(theme.getHighlightColor());
        // Header highlight is painted before the text loop; each body line's highlight is painted
        // right after that line.
        drawHighlight(canvas, hlPaint);
        if (!ListUtils.isEmpty(bodyLines)) {
            for (TextLine line : bodyLines) {
                line.draw(canvas, cPaint);
                drawLineHighlight(line, canvas, hlPaint);
            }
        }
        // draw flag 4 renders without the page decorations
        //绘制阅读进度
        if (forWhat != 4) {
            PageRectCalc.drawProgress(canvas, timePaint, timeRect, contentRect);
            drawTimeText(canvas, timePaint);
        }
        //绘制已阅读印记
        if (rangeProvider != null && rangeProvider.isPageRead(pageId, getStartOffset(), getEndOffset())) {
            ReadFlagRenderer.draw(canvas, config);
        }
        //绘制已阅读按钮
        if (forWhat != 4) {
            if (config.isShowReadFlag()) {
                RectF viewportLayout = PageLayoutHelper.getReadFlagRect(canvas, layoutIndex, layoutCount);
                // Replaced, not dropped, when a buy button follows: the composite below wraps this
                // node (or null) with the buy node.
                eventNode = new ClickEventNode(renderer, viewportLayout, flag);
            }
        }
        //绘制购买按钮
        if ((flag instanceof ChapterPageInfo) && forWhat != 4) {
            float offset = gapPx;
            // Pages with layoutIndex below layoutCount push the buy button further by sideOffset
            // on top of the gap.
            if (layoutIndex < layoutCount) {
                offset += sideOffset;
            }
            RectF viewportLayout = PageLayoutHelper.getBuyButtonRect(canvas, layoutIndex, layoutCount, offset);
            BuyEventNode current = new BuyEventNode(renderer, viewportLayout, (ChapterPageInfo) flag);
            // Passes the button width plus a margin on each side, so the title leaves room for the
            // button; without a button only one margin is passed.
            drawPageTitle(canvas, timePaint, viewportLayout.width() + PageBreaker.margin * 2);
            eventNode = new CompositeBookViewEvent(eventNode, current);
        } else if (forWhat != 4) {
            drawPageTitle(canvas, timePaint, PageBreaker.margin);
        }
        return eventNode;
    }

    /**
     * Highlights whole header lines only when this is the first page and the range begins at
     * offset 0. Each rectangle spans from the first character's start to the last character's end.
     */
    private void drawHighlight(Canvas canvas, Paint paint) {
        Range range = rangeProvider.getHighlightRange(pageId);
        if (range != null) {
            if (pageIndex == 0 && range.start == 0) {
                if (!ListUtils.isEmpty(headerLines)) {
                    for (TextLine line : headerLines) {
                        int len = line.end - line.start;
                        float start = line.textStartPositions[0];
                        float end = line.textEndPositions[len - 1];
                        canvas.drawRect(start, line.rectTop, end, line.rectBottom, paint);
                    }
                }
            }
        }
    }

    private void drawPageTitle(Canvas canvas, TextPaint timePaint, float adjustWidth) {
        float left = PageBreaker.margin;
        // Position and size come from layoutIndex, adjustWidth and gapPx. sideOffset goes into the
        // size argument for the same layoutIndex < layoutCount case as the buy button, and into
        // left otherwise.
        float top = layoutIndex - adjustWidth;
        float textSize = gapPx + timePaint.getTextSize();
        if (layoutIndex < layoutCount) {
            textSize += sideOffset;
        } else {
            left += sideOffset;
        }
        CanvasUtils.drawSingleLine(canvas, timePaint, pageTitle, left, top, textSize);
    }

    private void drawTimeText(Canvas canvas, TextPaint paint) {
        // The y baseline is taken from the shared timeRect, so updateTimeRect must have run first.
        float x = layoutIndex - margin - textOffset;
        float y = PaintUtils.getBaseLine(timeRect, paint);
        canvas.drawText(timeText, x, y, paint);
    }

    /**
     * Converts the provider's range into page-relative offsets by subtracting its text offset and
     * clamping below at 0. It then draws the part of the line inside that range.
     */
    private void drawLineHighlight(TextLine line, Canvas canvas, Paint hlPaint) {
        Range range = rangeProvider.getHighlightRange(pageId);
        int offset = rangeProvider.getTextOffset();
        if (range != null) {
            Logging.d("TextPage", "阅读高亮[" + range.start + ", " + range.end + ")");
            int pStart = range.start - offset;
            pStart = pStart < 0 ? 0 : pStart;
            int pEnd = range.end - offset;
            pEnd = pEnd < 0 ? 0 : pEnd;
            // Treats the line as [start,end) and the range as [pStart,pEnd); a line with no
            // character in common is skipped.
            if (line.end - 1 < pStart || line.start > pEnd - 1) {
                return;
            }
            int lStart = line.start;
            int lEnd = line.end;
            // Example: offset 100 and range [130,160) give [30,60). A line [20,45) clips to
            // [30,45), so x runs from textStartPositions[10] to textEndPositions[24].
            lStart = lStart < pStart ? pStart : lStart;
            lEnd = lEnd > pEnd ? pEnd : lEnd;
            float startX = line.textStartPositions[lStart - line.start];
            float endX = line.textEndPositions[lEnd - line.start - 1];
            canvas.drawRect(startX, line.rectTop, endX, line.rectBottom, hlPaint);
        }
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public int getStartOffset() {
        // Returns 0 for a page with no body lines, and getEndOffset matches, so an empty page
        // spans [0,0).
        return !ListUtils.isEmpty(bodyLines) ? bodyLines.get(0).start : 0;
    }

    @Override
    public int getEndOffset() {
        int len = 0;
        if (!ListUtils.isEmpty(bodyLines)) {
            int size = bodyLines.size();
            len = bodyLines.get(size - 1).end;
        }
        return len;
    }

    /**
     * Lazily creates a single Paint shared by all pages. drawContent sets its color on every draw,
     * so the last color stays on it.
     */
    public static Paint getCachedPaint() {
        if (cachedPaint == null) {
            cachedPaint = new Paint();
        }
        return cachedPaint;
    }

    /**
     * Drops the provider, flag and renderer; drawPage must not be called afterwards, since it uses
     * the provider without a check.
     */
    public void release() {
        rangeProvider = null;
        flag = null;
        renderer = null;
    }

}
