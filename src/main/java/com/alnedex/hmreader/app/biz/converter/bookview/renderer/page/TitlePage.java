/*
 * Paid-chapter page that draws its chapter title through PayPageRenderer by handing over its
 * titleLines just before the event node is built.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.converter.bookview.core.PageStyle;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;

import java.util.List;

/**
 * 付费章节的页面：章节标题和购买按钮；按书付费（3）与按章付费（4）的按钮文字不同
 */
public class TitlePage extends PayPageRenderer {

    /** 章节标题各行 */
    public List<TextLine> titleLines;

    public TitlePage(HMRenderer renderer, PageStyle pageStyle, int renderType) {
        super(renderer, pageStyle, renderType);
    }

    @Override
    protected BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int drawMode) {
        // Assigned on every draw, so a titleLines list replaced after construction is still the
        // one drawn.
        lines = titleLines;
        return super.createEventNode(canvas, background, config, drawMode);
    }
}
