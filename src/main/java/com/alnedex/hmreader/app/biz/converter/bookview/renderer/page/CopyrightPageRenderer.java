package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.event.EmptyEventNodes;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.AbstractPageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageLayoutHelper;

import java.util.List;

public class CopyrightPageRenderer extends AbstractPageRenderer {
    /**
     * These gaps are scaled through AppConfigManager, while the insets and offsets below are
     * converted from dp.
     */
    public static final int TITLE_TOP_GAP = AppConfigManager.getScaledSize(26);
    public static final int TITLE_BOTTOM_GAP = AppConfigManager.getScaledSize(22);
    public static final int CONTENT_GAP = AppConfigManager.getScaledSize(52);
    public static final int BORDER_INSET = CommonUtils.dp2px(HMApp.getApp(), 13);
    private static final int COVER_TOP = CommonUtils.dp2px(HMApp.getApp(), 180);
    private static final int COVER_BOTTOM = CommonUtils.dp2px(HMApp.getApp(), 100);
    public static final int FOOTER_MARGIN = CommonUtils.dp2px(HMApp.getApp(), 25);

    private static final int AUTHOR_OFFSET = CommonUtils.dp2px(HMApp.getApp(), 41);
    private static final int SUBTITLE_OFFSET = CommonUtils.dp2px(HMApp.getApp(), 31);
    private static final int LINE_SPACING = CommonUtils.dp2px(HMApp.getApp(), 15);

    private static final int COPYRIGHT_OFFSET = CommonUtils.dp2px(HMApp.getApp(), 90);
    private static final int COPYRIGHT_OFFSET_V = CommonUtils.dp2px(HMApp.getApp(), 75);
    private static final int COPYRIGHT_GAP = CommonUtils.dp2px(HMApp.getApp(), 10);
    private static final int CORNER_RADIUS = CommonUtils.dp2px(HMApp.getApp(), 8);

    private List<String> lines;
    private String author;
    private String footerText;
    private int pageWidth, pageHeight;
    private int borderTop;
    private boolean isLandscape;

    CopyrightPageRenderer(List<String> lines, String author, String footerText, int pageWidth, int pageHeight, int borderTop) {
        this.lines = lines;
        this.author = author;
        this.footerText = footerText;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.borderTop = borderTop;
        this.isLandscape = pageWidth > pageHeight;
    }

    @Override
    protected BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int drawMode) {
        PageLayoutHelper.drawBackground(canvas, background);

        // The landscape layout starts higher: COVER_BOTTOM + CONTENT_GAP instead of COVER_TOP +
        // CONTENT_GAP.
        float startY = isLandscape ? COVER_BOTTOM + CONTENT_GAP : COVER_TOP + CONTENT_GAP;
        float y = startY;
        for (String line : lines) {
            canvas.drawText(line, pageWidth / 2, y, AppConfigManager.getCopyrightTitlePaint());
            // After the loop, y is one step below the baseline of the last line drawn.
            y += LINE_SPACING + CONTENT_GAP;
        }

        if (this.author != null) {
            // Steps back to the last title baseline, then the author goes offset + TITLE_TOP_GAP
            // below it. With no lines, y ends one step above startY.
            y -= LINE_SPACING + CONTENT_GAP;
            float offset = isLandscape ? SUBTITLE_OFFSET : AUTHOR_OFFSET;
            canvas.drawText(author, pageWidth / 2, y + offset + TITLE_TOP_GAP, AppConfigManager.getCopyrightAuthorPaint());
        }

        drawBorder(canvas);
        drawFooter(canvas);

        return EmptyEventNodes.create();
    }

    private void drawFooter(Canvas canvas) {
        Paint paint = AppConfigManager.getCopyrightFooterPaint();
        // The main footer line sits a fixed distance above the page bottom; the landscape distance
        // is the smaller one.
        float text2Y = isLandscape ? pageHeight - COPYRIGHT_OFFSET_V : pageHeight - COPYRIGHT_OFFSET;
        float text3Y = TITLE_BOTTOM_GAP + text2Y + COPYRIGHT_GAP;
        // A null or empty footer becomes "", and the blank check below then skips the footer and
        // the rights line together.
        String text2 = StringUtils.isEmpty(footerText) ? "" : footerText;
        if (StringUtils.isNotBlank(text2)) {
            float[] widths = new float[text2.length()];
            paint.getTextWidths(text2, widths);
            float textWidth = NumberUtils.plus(widths);
            float offset = BORDER_INSET * 2;
            // The available width removes the border insets on both sides plus an equal margin,
            // that is pageWidth - 4 * BORDER_INSET. For example, pageWidth 1080 and BORDER_INSET
            // 39 give 924.
            float textAvailWidth = pageWidth - BORDER_INSET * 2 - offset;
            if (textWidth <= textAvailWidth) {
                canvas.drawText(text2, pageWidth / 2, text2Y, paint);
            } else {
                // 文字过长时拆成两行绘制
                float startY = text2Y - paint.getTextSize() * 1.4f;
                // firstDrawChars counts the characters still fitting; drawText's end is
                // exclusive, so they all stay on the first line. If nothing fits, the first
                // line is empty.
                int firstDrawChars = 0;
                float realWidth = 0;
                for (int i = 0; i < widths.length; i++) {
                    realWidth += widths[i];
                    if (realWidth > textAvailWidth) {
                        break;
                    }
                    firstDrawChars = i + 1;
                }
                canvas.drawText(text2, 0, firstDrawChars, pageWidth / 2, startY, paint);
                // The rest of the text is drawn on the second line as is; it is not measured or
                // wrapped again.
                canvas.drawText(text2, firstDrawChars, text2.length(), pageWidth / 2, text2Y, paint);
            }

            canvas.drawText("版权所有 · 侵权必究", pageWidth / 2, text3Y, paint);
        }
    }

    /**
     * Each of the four straight edges stops CORNER_RADIUS short of a corner. The top edge and the
     * upper ends of the side edges are shifted down by borderTop.
     */
    private void drawBorder(Canvas canvas) {
        Paint paint = AppConfigManager.getCopyrightBorderPaint();
        canvas.drawLine(
                BORDER_INSET + CORNER_RADIUS,
                BORDER_INSET + borderTop,
                pageWidth - BORDER_INSET - CORNER_RADIUS,
                BORDER_INSET + borderTop,
                paint);

        canvas.drawLine(
                BORDER_INSET,
                BORDER_INSET + CORNER_RADIUS + borderTop,
                BORDER_INSET,
                pageHeight - BORDER_INSET - CORNER_RADIUS,
                paint);

        canvas.drawLine(
                BORDER_INSET + CORNER_RADIUS,
                pageHeight - BORDER_INSET,
                pageWidth - BORDER_INSET - CORNER_RADIUS,
                pageHeight - BORDER_INSET,
                paint);

        canvas.drawLine(
                pageWidth - BORDER_INSET,
                BORDER_INSET + CORNER_RADIUS + borderTop,
                pageWidth - BORDER_INSET,
                pageHeight - BORDER_INSET - CORNER_RADIUS,
                paint);

        // The oval is centered on the top-left border corner with radius CORNER_RADIUS, so each
        // quarter arc joins the two edge ends nearest that corner.
        RectF rect = new RectF(
                BORDER_INSET - CORNER_RADIUS,
                BORDER_INSET - CORNER_RADIUS + borderTop,
                BORDER_INSET + CORNER_RADIUS,
                BORDER_INSET + CORNER_RADIUS + borderTop
        );

        // Sweeps 0 to 90 degrees, clockwise from the right, linking the top edge start to the left
        // edge start.
        canvas.drawArc(rect, 0, 90, false, paint);
        // Moves the center from x = BORDER_INSET to pageWidth - BORDER_INSET, the top-right
        // corner; the arc from 90 to 180 links the right edge to the top edge.
        rect.offset(pageWidth - BORDER_INSET * 2, 0);
        canvas.drawArc(rect, 90, 90, false, paint);
        // Moves the center down to pageHeight - BORDER_INSET, because borderTop is subtracted back
        // out.
        rect.offset(0, pageHeight - BORDER_INSET * 2 - borderTop);
        canvas.drawArc(rect, 180, 90, false, paint);
        // Moves back to the left edge for the bottom-left arc, 270 to 360 degrees.
        rect.offset(-pageWidth + BORDER_INSET * 2, 0);
        canvas.drawArc(rect, 270, 90, false, paint);
    }
}
