/*
 * Draws one EPUB page's laid-out items onto an Android canvas and collects tap events for its
 * images. drawPage walks the page items in order. Images are drawn, either unscaled or scaled into
 * their layout box, with an optional translucent shadow. Text is drawn one character at a time,
 * and the shared TextPaint is restyled only when the paragraph element changes. A highlight range
 * is then painted as one rectangle per covered line. The method returns a composite event node, or
 * null for a null or empty page.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.bean.EPubPageItem;
import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.CompositeBookViewEvent;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ImageEvent;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageFlag;
import com.alnedex.hmreader.app.biz.converter.bookview.event.TextEvent;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;

import java.util.List;

public class PageDrawer {

    /**
     * Static shared Paint filled with half-transparent black. The static block creates it when the
     * class loads, and getShadowPaint rebuilds it lazily if it is ever null.
     */
    private static Paint shadowPaint = null;

    static {
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.argb(0x80, 0x00, 0x00, 0x00));
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
    }

    private static final Paint getShadowPaint() {
        if (shadowPaint == null) {
            shadowPaint = new Paint();
            shadowPaint.setColor(Color.argb(0x80, 0x00, 0x00, 0x00));
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setAntiAlias(true);
        }
        return shadowPaint;
    }

    /**
     * Draws the shadow over an already drawn bitmap, so it darkens the image rather than sitting
     * behind it.
     */
    private static void drawShadowBox(Canvas canvas, float left, float top, float width, float height) {
        Paint paint = getShadowPaint();
        canvas.drawRect(new RectF(left, top, left + width, top + height), paint);
    }

    private static void drawShadowRect(Canvas canvas, RectF rectF) {
        canvas.drawRect(rectF, getShadowPaint());
    }

    public static final BookViewEventNode drawPage(
            EPubPage page,
            Canvas canvas,
            TextPaint textPaint,
            int textColor,
            int linkColor,
            boolean needShadows,
            RenderConfig renderConfig,
            EPubPage.HighlightInfo highlightInfo,
            PageRenderer renderer,
            PageFlag pageFlag) {
        // Stays null when the page is null or empty, so callers must handle a null result.
        CompositeBookViewEvent compositeBookViewEvent = null;
        if (page != null && !page.isEmpty()) {
            Logging.d("EPubPageRender", "当前页：" + page.pageIndex);
            compositeBookViewEvent = new CompositeBookViewEvent();
            List<EPubPageItem> pageItems = page.getItems();
            textPaint.setAntiAlias(true);
            HMParagraphElement previousElement = null;
            boolean propertyChanged;
            Rect srcRect;
            for (EPubPageItem pageItem : pageItems) {
                HMParagraphElement paragraphElement = pageItem.element;
                // Compared by identity: consecutive items from the same element skip restyling, so
                // each run's font size, bold, italic, underline and strike settings come from its
                // first item.
                propertyChanged = (paragraphElement != previousElement);
                if (paragraphElement instanceof HMImageElement
                        && pageItem.bitmap != null && !pageItem.bitmap.isRecycled()) {
                    float l = pageItem.position.x;
                    // An item's position.y is its bottom edge, so the top is y minus the height.
                    float t = pageItem.position.y - pageItem.size.height;
                    int itemWidth = (int) pageItem.size.width;
                    int itemHeight = (int) pageItem.size.height;
                    int r = pageItem.bitmap.getWidth();
                    int b = pageItem.bitmap.getHeight();
                    RectF scaleRect = new RectF();
                    scaleRect.left = l;
                    scaleRect.right = l + pageItem.size.width;
                    scaleRect.top = t;
                    scaleRect.bottom = t + pageItem.size.height;
                    // Covers in scroll mode are shrunk vertically by the top and bottom view
                    // paddings so they fit within them.
                    if (page.isCover && renderConfig.mFlipModeId == BookView.FLIP_MODE_SCROLL) {// 缩放封面图
                        scaleRect.top += renderConfig.mVTP;
                        scaleRect.bottom -= renderConfig.mVBP;
                    }
                    Logging.d("qqhu", "left =" + scaleRect.left + "right=" + scaleRect.right
                            + "top" + scaleRect.top + "bottom = " + scaleRect.bottom);
                    // The bitmap is drawn unscaled only when its pixel size exactly equals the
                    // truncated layout size. For example, a 200x100 bitmap in a 100x50 box falls
                    // to the else branch. There srcRect covers the full 200x100 bitmap and it is
                    // scaled into scaleRect.
                    if (itemWidth == r && itemHeight == b && !pageItem.bitmap.isRecycled()) {
                        canvas.drawBitmap(pageItem.bitmap, l, t, null);
                        if (needShadows) {
                            drawShadowBox(canvas, l, t, r, b);
                        }
                    } else {
                        srcRect = new Rect(0, 0, r, b);
                        canvas.drawBitmap(pageItem.bitmap, srcRect, scaleRect, null);
                        if (needShadows) {
                            drawShadowRect(canvas, scaleRect);
                        }
                    }
                    // Cover images are drawn but get no ImageEvent, so they do not respond as
                    // image taps.
                    if (!page.isCover) {
                        ImageEvent imageEvent = new ImageEvent(renderer, scaleRect, pageFlag);
                        imageEvent.setImage(pageItem.bitmap, pageItem.imageFilePath);
                        compositeBookViewEvent.addEvent(imageEvent);
                    }
                } else if (paragraphElement instanceof HMPlainTextElement) {
                    CharSequence text = ((HMPlainTextElement) paragraphElement).getText();
                    if (propertyChanged) {
                        if (paragraphElement.getLink() != null) {
                            textPaint.setColor(linkColor);
                            textPaint.setUnderlineText(true);
                        } else {
                            textPaint.setColor(textColor);
                            textPaint.setUnderlineText(pageItem.isUnderline);
                        }
                        textPaint.setTextSize(pageItem.fontSize);
                        textPaint.setFakeBoldText(pageItem.isBold);
                        if (pageItem.isItalic) {
                            // A negative skew slants glyphs to the right, giving a synthetic
                            // italic.
                            textPaint.setTextSkewX(-0.25f);
                        } else {
                            textPaint.setTextSkewX(0);
                        }
                        textPaint.setStrikeThruText(pageItem.isStrikedThrough);
                    }
                    // Draws the single character at offset, at the item's own position, so letter
                    // spacing comes from layout rather than from the Paint.
                    canvas.drawText(text, pageItem.offset, pageItem.offset + 1, pageItem.position.x, pageItem.position.y, textPaint);
                }
                previousElement = paragraphElement;
            }
            // The highlight range end is exclusive, hence the end - 1 lookups. Each line between
            // the start and end lines gets one rectangle spanning the whole line height.
            if (highlightInfo != null) {
                final int lineStart = page.textPositionToLineIndex(highlightInfo.range.start);
                final int lineEnd = page.textPositionToLineIndex(highlightInfo.range.end - 1);
                Logging.d("EPubPageRender", "高亮文本范围：" + lineStart + " - " + lineEnd);
                for (int j = lineStart; j <= lineEnd; j++) {
                    Range lineRange = page.getLineRange(j);
                    EPubPageItem firstItemInLine = page.getItem(lineRange.start);
                    EPubPageItem lastItemInLine = page.getItem(lineRange.end - 1);
                    // On the first or last line, the span is clipped to the highlight bounds. Page
                    // items are indexed relative to page.start(). For example, with a page start
                    // of 100 and a highlight of 105 to 120, the clipped items are 5 and 19.
                    if (firstItemInLine.textPosition <= highlightInfo.range.start) {
                        firstItemInLine = page.getItem(highlightInfo.range.start - page.start());
                    }
                    if (lastItemInLine.textPosition > highlightInfo.range.end - 1) {
                        lastItemInLine = page.getItem(highlightInfo.range.end - page.start() - 1);
                    }
                    float startX = firstItemInLine.position.x;
                    float endX = lastItemInLine.position.x + lastItemInLine.size.width;
                    float startY = page.getLineTop(j);
                    float endY = page.getLineBottom(j);
                    // Inverted coordinates are only logged; the rectangle is still drawn.
                    if (startX > endX) {
                        Logging.d("EPubPageRender", "BUG1");
                    }
                    if (startY > endY) {
                        Logging.d("EPubPageRender", "BUG2");
                    }
                    // The paint is a shared cached instance whose color is overwritten here, so
                    // later users must set their own color.
                    Paint pai = TextPage.getCachedPaint();
                    pai.setColor(highlightInfo.backColor);
                    canvas.drawRect(startX, startY, endX, endY, pai);
                }
            }
            if (ListUtils.isNotEmpty(null)) {
                TextEvent textEvent = new TextEvent(null, renderer, pageFlag);
                compositeBookViewEvent.addEvent(textEvent);
            }
        }
        return compositeBookViewEvent;
    }

}
