/*
 * Base for chapter body pages: drawing goes from createEventNode to drawPage, which subclasses
 * override and which by default only paints the background. The PageCursor queries map onto the
 * abstract start and end offsets and getPageId. setRenderContext wraps a BookViewListener in a
 * HighlightProvider that shifts spoken-text ranges into body offsets and hands it to
 * setRangeProvider, which does nothing unless a subclass overrides it.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.converter.bookview.core.PageStyle;
import com.alnedex.hmreader.app.biz.converter.bookview.highlight.HighlightProvider;
import com.alnedex.hmreader.app.biz.converter.bookview.listener.BookViewListener;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageLayoutHelper;

/**
 * 章节正文的一页
 */
public abstract class PageBase extends BasePageRenderer implements PageCursor {

    /** 分页时的尺寸参数、字体和背景；三者不变时不必重新分页 */
    public int fontSize;
    public int typeface;
    public String bgName;

    /** 绘制本页时的页面上下文 */
    public PageStyle pageStyle;

    /** 内容的上下边距 */
    protected int marginTop;
    protected int marginBottom;

    @Override
    protected BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int viewIndex) {
        // The view index arrives in drawPage as its drawFlag parameter.
        return drawPage(canvas, background, config, viewIndex);
    }

    /**
     * 画出本页，返回点击区域。默认只画背景
     */
    protected BookViewEventNode drawPage(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int drawFlag) {
        PageLayoutHelper.drawBackground(canvas, background);
        return null;
    }

    public abstract int getStartOffset();

    public abstract int getEndOffset();

    /**
     * 查找朗读高亮用的章节标识；-1 表示没有
     */
    public int getPageId() {
        // With this default, getChapterIndex also reports -1.
        return -1;
    }

    @Override
    public int getStart() {
        return getStartOffset();
    }

    @Override
    public int getEnd() {
        return getEndOffset();
    }

    @Override
    public int getChapterIndex() {
        return getPageId();
    }

    @Override
    public int getOffset() {
        return getStartOffset();
    }

    public void setMargins(int top, int bottom) {
        this.marginTop = top;
        this.marginBottom = bottom;
    }

    /**
     * Takes the reading model as this page's highlight source: its playing range, the offset of
     * the body in the spoken text, and the model that gets the page's clicks.
     */
    public void setRenderContext(final BookViewListener context) {
        // A null context clears any provider set before.
        if (context == null) {
            setRangeProvider(null);
            return;
        }
        setRangeProvider(new HighlightProvider() {
            @Override
            public Range getHighlightRange(int index) {
                return context.getRange(index);
            }

            @Override
            public int getTextOffset() {
                return context.getTitleLength();
            }

            @Override
            public boolean isPageRead(int index, int start, int end) {
                // Read means the playing range overlaps this page, by the same test as
                // hasHighlight.
                return hasHighlight(index, start, end);
            }

            @Override
            public boolean hasHighlight(int index, int start, int end) {
                // The range counts from the start of the spoken text, the page from the body.
                Range range = context.getRange(index);
                if (range == null || range.isEmpty()) {
                    return false;
                }
                int offset = getTextOffset();
                // Half-open overlap after shifting the range into body offsets: a title length of
                // 10 and a range [30, 50) give [20, 40), which overlaps a page [0, 25) because 20
                // < 25 and 40 > 0, while a page starting at 40 does not.
                return range.start - offset < end && range.end - offset > start;
            }

            @Override
            public BookViewListener getBookViewListener() {
                return context;
            }
        });
    }

    /** 设置朗读高亮的来源，由画高亮的页面实现 */
    public void setRangeProvider(HighlightProvider provider) {
    }

    /** 放开本页对模型和视图的引用，由持有引用的页面实现 */
    public void release() {
    }

    /**
     * 清除本页持有的引用
     */
    public void clearRef() {
        // The subclass release runs first, then the inherited background reference is dropped.
        release();
        background = null;
    }
}
