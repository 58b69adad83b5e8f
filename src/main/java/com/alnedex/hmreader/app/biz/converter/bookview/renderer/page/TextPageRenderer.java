/*
 * Turns one chapter's text into pages with PageBreaker and stamps each page with the font size,
 * typeface and background name used, so callers can later compare them to decide whether the pages
 * still hold. RenderOptions is the mutable holder of those inputs, kept by reference. A separate
 * static path builds the book info page, wrapping the book name into lines that fit inside the
 * page's borders.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Paint;
import android.text.TextPaint;

import com.alnedex.hmreader.app.biz.config.AppConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一章正文分成页：PageBreaker 分页后，在每页记下分页时的尺寸参数、字体和背景
 */
public class TextPageRenderer {

    /** 页面右边距 */
    public static final int paddingRight = PageBreaker.margin;

    private final RenderOptions options;

    public TextPageRenderer(RenderOptions options) {
        this.options = options;
    }

    /**
     * @param paint         正文画笔
     * @param chapterName   章节标题，画在首页
     * @param catalogName   每页页眉的文字
     * @param chapterCount  全书章数，用于页码里的全书进度
     * @param accurate      为 true 时正文为空不出页；为 false 时只有标题也出一页（购买章节的预览）
     */
    public TextChapterPages render(TextPaint paint, String chapterName, String catalogName, int chapterCount, boolean accurate) {
        // The chapter text reaches the builder through setSubtitle, and the chapter index stays a
        // string.
        PageBreaker.PageBreakerBuilder builder = new PageBreaker.PageBreakerBuilder(options.portrait)
                .setChapterIndex(options.chapterIndex)
                .setSubtitle(options.content)
                .setChapterName(chapterName);
        TextChapterPages chapterPages = new PageBreaker(builder)
                .breakChapter(paint, chapterName, catalogName, chapterCount, accurate);
        // A null page list is returned as is, with nothing stamped.
        if (chapterPages.pages != null) {
            for (TextPage page : chapterPages.pages) {
                page.fontSize = options.fontSize;
                page.typeface = options.typeface;
                page.bgName = options.bgName;
            }
        }
        return chapterPages;
    }

    /**
     * 书籍信息页：书名（按页宽分行）、作者和版权信息
     *
     * @param notchHeight 刘海高度，边框的上边让出这段距离
     */
    public static CopyrightPageRenderer createBookInfoPage(String bookName, String author, String tpCopyright,
            int width, int height, int notchHeight) {
        // Width less four border insets; 1080 px with an inset of 30 leaves 960 px per title line.
        float maxWidth = width - CopyrightPageRenderer.BORDER_INSET * 4;
        List<String> lines = splitLines(bookName, AppConfigManager.getCopyrightTitlePaint(), maxWidth);
        return new CopyrightPageRenderer(lines, author, tpCopyright, width, height, notchHeight);
    }

    /**
     * Greedy wrap by measured width; every line holds at least one character.
     */
    private static List<String> splitLines(String text, Paint paint, float maxWidth) {
        List<String> lines = new ArrayList<>();
        // Null or empty text yields an empty list, not one empty line.
        if (text == null || text.isEmpty()) {
            return lines;
        }
        int start = 0;
        while (start < text.length()) {
            // breakText counts how many characters from start, measured forwards, fit in maxWidth.
            int count = paint.breakText(text, start, text.length(), true, maxWidth, null);
            // Forcing at least one character keeps the loop advancing when a single character is
            // wider than maxWidth, where breakText returns 0 and start would never move.
            count = Math.max(1, count);
            lines.add(text.substring(start, start + count));
            start += count;
        }
        return lines;
    }

    /**
     * 分页参数
     */
    public static class RenderOptions {
        /**
         * Only portrait is fixed; the other fields may change after construction, and render reads
         * them at call time.
         */
        private final boolean portrait;
        private String content;
        private String chapterIndex;
        private String bgName;
        private int typeface;
        private int fontSize;

        /**
         * @param portrait 是否按竖屏分页
         */
        public RenderOptions(boolean portrait) {
            this.portrait = portrait;
        }

        /** 章节正文 */
        public RenderOptions setContent(String content) {
            this.content = content;
            return this;
        }

        /** 章节序号，从 1 开始 */
        public RenderOptions setChapterIndex(String chapterIndex) {
            this.chapterIndex = chapterIndex;
            return this;
        }

        public RenderOptions setBgName(String bgName) {
            this.bgName = bgName;
            return this;
        }

        public RenderOptions setTypeface(int typeface) {
            this.typeface = typeface;
            return this;
        }

        /** 分页时的尺寸参数，记在每页上，变化时重新分页 */
        public RenderOptions setFontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }
    }
}
