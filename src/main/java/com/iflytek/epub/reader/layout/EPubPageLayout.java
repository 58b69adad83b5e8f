/*
 * Turns the paragraphs of one chapter into pages by placing each character and image as a
 * positioned item, then grouping items into lines recorded on the page. layout resets the
 * per-chapter state and drives layoutParagraph, which sends text to layoutText and images to
 * layoutImage. Text items wait in lineItems with only x set until finishLine gives them a
 * baseline, moves them onto the page and advances y. Whenever the content box is full, newPage is
 * called and moves y back to contentTop. Positions are numbered in placing order across the
 * chapter, paragraph ends included.
 */
package com.iflytek.epub.reader.layout;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextPaint;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.bean.EPubPageItem;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一章（spine 项）的段落排成页：逐字量宽折行，段首缩进两个字，图片按内容区缩放后单独成行，
 * 行放不下时换页。第一章只有一张图时作封面，整页铺满
 */
public class EPubPageLayout {

    /**
     * Supplies the bitmaps for the cover and for inline images.
     */
    private final StreamEPubBook book;
    /**
     * A copy, because layoutText, layoutParagraph and finishLine change its size and fake bold
     * while measuring.
     */
    private final TextPaint paint;
    private final float fontSize;
    /**
     * Full page size; the cover fills it, while text uses width minus paddingX on each side.
     */
    private final int width;
    private final int height;
    private final float paddingX;
    /**
     * Vertical bounds of the text area; a line or image that would pass contentBottom goes to a
     * new page unless the current page is still empty.
     */
    private final float contentTop;
    private final float contentBottom;
    /** 行内上下留白、行间距、段间距，按正文字号的比例 */
    private final float linePadding;
    private final float lineGap;
    private final float paragraphGap;

    /**
     * Per-call state, reset by layout: the pages so far, the page being filled and the chapter
     * index copied onto each page.
     */
    private List<EPubPage> pages;
    private EPubPage page;
    private int chapterIndex;
    /**
     * Counter handed out by newItem; it restarts at 0 for each chapter.
     */
    private int textPosition;
    /**
     * Top of the next free row on the current page.
     */
    private float y;
    /**
     * Items of the line being built, with x set but no baseline yet; finishLine empties it, so it
     * is empty after each paragraph.
     */
    private final List<EPubPageItem> lineItems = new ArrayList<>();
    /**
     * Left edge for the next character.
     */
    private float x;

    /**
     * @param paint      正文画笔，只用来量字宽（复制一份，不改原画笔）
     * @param contentTop 内容区的上边，contentBottom 为下边
     */
    public EPubPageLayout(StreamEPubBook book, TextPaint paint, int width, int height, float paddingX,
                          float contentTop, float contentBottom) {
        this.book = book;
        this.paint = new TextPaint(paint);
        this.fontSize = paint.getTextSize();
        this.width = width;
        this.height = height;
        this.paddingX = paddingX;
        this.contentTop = contentTop;
        this.contentBottom = contentBottom;
        // With a 40 px body size these come to 10, 20 and 36 px.
        this.linePadding = fontSize * 0.25f;
        this.lineGap = fontSize * 0.5f;
        this.paragraphGap = fontSize * 0.9f;
    }

    /**
     * Returns the chapter's pages in order; an empty paragraph list still yields one empty page.
     */
    public List<EPubPage> layout(int chapterIndex, List<HMParagraph> paragraphs) {
        this.chapterIndex = chapterIndex;
        pages = new ArrayList<>();
        textPosition = 0;
        if (chapterIndex == 0 && isSingleImage(paragraphs)) {
            // isSingleImage requires the first element to be an image, so this cast holds.
            layoutCover((HMImageElement) paragraphs.get(0).elements.get(0));
            return pages;
        }
        newPage();
        for (HMParagraph paragraph : paragraphs) {
            layoutParagraph(paragraph);
        }
        // Drops a trailing page that reports empty, but never the only page.
        if (page.isEmpty() && pages.size() > 1) {
            pages.remove(pages.size() - 1);
        }
        return pages;
    }

    /**
     * True only for one paragraph whose first element is an image, with exactly one image and no
     * non-blank text; whitespace after the image is allowed and other element kinds are ignored.
     */
    private static boolean isSingleImage(List<HMParagraph> paragraphs) {
        if (paragraphs.size() != 1) {
            return false;
        }
        List<HMParagraphElement> elements = paragraphs.get(0).elements;
        int images = 0;
        for (HMParagraphElement element : elements) {
            if (element instanceof HMImageElement) {
                images++;
            } else if (element instanceof HMPlainTextElement && ((HMPlainTextElement) element).getText().trim().length() > 0) {
                return false;
            }
        }
        return images == 1 && elements.get(0) instanceof HMImageElement;
    }

    /**
     * The cover ignores the content box and margins: the bitmap is requested at page size and the
     * item spans the page, its position marking the bottom-left corner as for other images.
     */
    private void layoutCover(HMImageElement image) {
        newPage();
        page.isCover = true;
        EPubPageItem item = newItem(image);
        item.imageFilePath = image.getImagePath();
        item.bitmap = book.readImage(image.getImagePath(), width, height);
        item.size.width = width;
        item.size.height = height;
        item.position.set(0, height);
        EPubPage.Line line = new EPubPage.Line();
        // newPage has just run, so the cover is item 0 of its page.
        line.first = 0;
        line.last = 0;
        line.top = 0;
        line.bottom = height;
        page.addItem(item);
        page.addLine(line);
    }

    private void newPage() {
        page = new EPubPage();
        page.chapterIndex = chapterIndex;
        page.pageIndex = pages.size();
        pages.add(page);
        y = contentTop;
    }

    private EPubPageItem newItem(HMParagraphElement element) {
        EPubPageItem item = new EPubPageItem();
        item.element = element;
        // Post-increment, so positions are consecutive in placing order.
        item.textPosition = textPosition++;
        return item;
    }

    private void layoutParagraph(HMParagraph paragraph) {
        // Headings and paragraphs that open with an image get no indent.
        boolean indent = !paragraph.heading && startsWithText(paragraph);
        // The paint may still hold the size and bold of the previous text run, so it is reset
        // before measuring the two body-size characters of the indent.
        paint.setTextSize(fontSize);
        paint.setFakeBoldText(false);
        x = paddingX + (indent ? 2 * paint.measureText("汉") : 0);
        for (HMParagraphElement element : paragraph.elements) {
            if (element instanceof HMImageElement) {
                layoutImage((HMImageElement) element);
            } else if (element instanceof HMPlainTextElement) {
                layoutText((HMPlainTextElement) element);
            }
        }
        // The paragraph end takes a position of its own, at the end of the last line.
        EPubPageItem end = newItem(null);
        // The end item has no element and offset -1; giving it the body size makes even an empty
        // or image-only paragraph end on a line one body size tall.
        end.offset = -1;
        end.fontSize = fontSize;
        end.position.x = x;
        end.size.height = fontSize;
        lineItems.add(end);
        finishLine();
        // finishLine already added lineGap, so this brings the space after a paragraph up to
        // paragraphGap: at 40 px, 16 more for 36 in all.
        y += paragraphGap - lineGap;
    }

    private static boolean startsWithText(HMParagraph paragraph) {
        return !paragraph.elements.isEmpty() && paragraph.elements.get(0) instanceof HMPlainTextElement;
    }

    private void layoutText(HMPlainTextElement element) {
        String text = element.getText();
        // Size and bold change measured widths, so the paint is set for each element.
        float size = fontSize * element.fontScale;
        paint.setTextSize(size);
        paint.setFakeBoldText(element.bold);
        float right = width - paddingX;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each char is measured on its own; a newline takes no width and only forces a break.
            float w = c == '\n' ? 0 : paint.measureText(text, i, i + 1);
            // Nothing is closed while the line is empty, so a char wider than the line goes alone
            // on it. Example: with right at 1040 and x at 1020, a 40 px char would reach 1060, so
            // the line closes and the char starts at paddingX.
            if ((x + w > right || c == '\n') && hasVisibleItems()) {
                finishLine();
                // Wrapped lines start at the margin, without the indent.
                x = paddingX;
            }
            // A newline itself becomes a zero-width item at the start of the new line.
            EPubPageItem item = newItem(element);
            item.offset = i;
            item.fontSize = size;
            item.isBold = element.bold;
            item.isItalic = element.italic;
            item.isUnderline = element.underline;
            item.isStrikedThrough = element.strikeThrough;
            item.size.width = w;
            item.size.height = size;
            item.position.x = x;
            lineItems.add(item);
            x += w;
        }
    }

    private boolean hasVisibleItems() {
        return !lineItems.isEmpty();
    }

    private void layoutImage(HMImageElement element) {
        // An image always starts a row of its own, below any pending text.
        if (hasVisibleItems()) {
            finishLine();
        }
        float maxWidth = width - paddingX * 2;
        float maxHeight = contentBottom - contentTop;
        EPubPageItem item = newItem(element);
        item.imageFilePath = element.getImagePath();
        // The bitmap is requested within the content box; a null result gives a 0 by 0 item.
        Bitmap bitmap = book.readImage(element.getImagePath(), (int) maxWidth, (int) maxHeight);
        item.bitmap = bitmap;
        float w = bitmap != null ? bitmap.getWidth() : 0;
        float h = bitmap != null ? bitmap.getHeight() : 0;
        // Scales down only, keeping the aspect ratio: a 2000 by 1000 bitmap in a 1000 by 1600 box
        // gets min(1, 0.5, 1.6) = 0.5 and becomes 1000 by 500.
        float scale = Math.min(1f, Math.min(w > 0 ? maxWidth / w : 1f, h > 0 ? maxHeight / h : 1f));
        w *= scale;
        h *= scale;
        // h never exceeds the box height, so an image always fits on a fresh page.
        if (y + h > contentBottom && !page.isEmpty()) {
            newPage();
        }
        item.size.width = w;
        item.size.height = h;
        // Centered horizontally; y is the image bottom, as a baseline is for text.
        item.position.set(paddingX + (maxWidth - w) / 2, y + h);
        EPubPage.Line line = new EPubPage.Line();
        line.first = page.getItems().size();
        line.last = line.first;
        line.top = y;
        line.bottom = y + h;
        page.addItem(item);
        page.addLine(line);
        // Text after the image starts at the margin, one lineGap below it.
        y += h + lineGap;
        x = paddingX;
    }

    /** Places the pending items on one line, on a new page when they don't fit. */
    private void finishLine() {
        if (lineItems.isEmpty()) {
            return;
        }
        // Line height is the largest font size on the line; images never enter lineItems, so only
        // text and paragraph-end items count.
        float lineHeight = 0;
        for (EPubPageItem item : lineItems) {
            lineHeight = Math.max(lineHeight, item.fontSize);
        }
        float top = y;
        // The fit check counts padding above and below; a line on an empty page is placed even if
        // it overflows.
        if (top + lineHeight + linePadding * 2 > contentBottom && !page.isEmpty()) {
            newPage();
            top = y;
        }
        float textSize = paint.getTextSize();
        // Metrics are read at the line height, then the size is restored because layoutText keeps
        // measuring with it.
        paint.setTextSize(lineHeight);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        paint.setTextSize(textSize);
        // Example: top 100, lineHeight 40 and linePadding 10 give baseline 150; with a descent of
        // 9 the bottom is 160 and the next line starts at 180.
        float baseline = top + linePadding + lineHeight;
        EPubPage.Line line = new EPubPage.Line();
        // first and last index the page's item list, so a line names a contiguous run of items.
        line.first = page.getItems().size();
        for (EPubPageItem item : lineItems) {
            item.position.y = baseline;
            page.addItem(item);
        }
        line.last = page.getItems().size() - 1;
        line.top = top;
        line.bottom = baseline + Math.max(metrics.descent, linePadding);
        page.addLine(line);
        lineItems.clear();
        y = line.bottom + lineGap;
    }
}
