/*
 * Holds the laid-out items of one page in chapter-text order, and the lines that group them by
 * item index. start() and end() come from the first and last item's textPosition, so they depend
 * on items being added in order. textPositionToLineIndex turns a chapter position into an item
 * index and scans the lines to find it. An empty page reports 0 for both bounds.
 */
package com.iflytek.epub.bean;

import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.lab.bean.Range;

import java.util.ArrayList;
import java.util.List;

/**
 * epub 一章（spine 项）中的一页：排好的各项，按行分组。本章文字中的每个位置在页上都有一项，
 * 所以 位置 - start() 就是项的序号
 */
public class EPubPage {

    /** 所属 spine 项，从 0 开始 */
    public int chapterIndex;
    public int pageIndex;
    /** 封面页：整页一张图 */
    public boolean isCover;
    /** 本页所在的目录项，画在页眉 */
    public EPubCatalogItem mCatalogItem;
    /** 页脚的阅读进度 */
    public String mProgress;

    /**
     * Added in layout order; start() and end() treat the first and last entries as the page's
     * bounds.
     */
    private final List<EPubPageItem> items = new ArrayList<>();
    /**
     * Lines top to bottom; first and last are indices into items, not chapter positions.
     */
    private final List<Line> lines = new ArrayList<>();

    /** 一行：项的序号范围 [first, last]，上下边 */
    public static class Line {
        public int first;
        public int last;
        public float top;
        public float bottom;
    }

    /** 朗读高亮：本章文字中的范围与颜色 */
    public static class HighlightInfo {
        public Range range;
        public int textColor;
        public int backColor;
        public int chapterIndex;
    }

    public void addItem(EPubPageItem item) {
        items.add(item);
    }

    public void addLine(Line line) {
        lines.add(line);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<EPubPageItem> getItems() {
        return items;
    }

    public EPubPageItem getItem(int index) {
        if (items.isEmpty()) {
            return null;
        }
        // Out-of-range indices are clamped: -3 gives the first item, and any index past the end
        // gives the last.
        return items.get(Math.max(0, Math.min(index, items.size() - 1)));
    }

    public EPubPageItem getLastItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** 本页第一项在本章文字中的位置 */
    public int start() {
        return items.isEmpty() ? 0 : items.get(0).textPosition;
    }

    /** 本页最后一项之后的位置 */
    public int end() {
        // Exclusive end: a last item at position 99 gives 100.
        return items.isEmpty() ? 0 : items.get(items.size() - 1).textPosition + 1;
    }

    /** 本章文字中的位置所在的行；页外的位置取最近的一行 */
    public int textPositionToLineIndex(int textPosition) {
        int index = textPosition - start();
        for (int i = 0; i < lines.size(); i++) {
            if (index <= lines.get(i).last) {
                return i;
            }
        }
        return Math.max(0, lines.size() - 1);
    }

    /** 一行中项的序号范围 [first, last + 1) */
    public Range getLineRange(int lineIndex) {
        Line line = lines.get(lineIndex);
        // Half-open, so first 5 and last 9 become [5, 10).
        return new Range(line.first, line.last + 1);
    }

    public float getLineTop(int lineIndex) {
        return lines.get(lineIndex).top;
    }

    public float getLineBottom(int lineIndex) {
        return lines.get(lineIndex).bottom;
    }
}
