package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Canvas;
import android.text.TextPaint;

/**
 * 排好版的一行文字：content 中 [start, end) 的字，每个字的横向位置和这一行的纵向位置
 */
public class TextLine {
    /** 所属章节序号 */
    public int chapterIndex;
    /** 本行所在的整段文字（正文行为整章正文） */
    public String content;
    /** 本行在页中的行号 */
    public int position;
    public int start;
    public int end;
    /** 本行所占区域（高亮的上下边） */
    public float rectTop;
    public float rectBottom;
    /** 文字的上下边，文字基线在 textBottom */
    public float textTop;
    public float textBottom;
    /** 每个字的左边和右边 */
    public float[] textStartPositions;
    public float[] textEndPositions;
    /** 两端对齐时加在字间的距离 */
    public float textSpacing;
    /** 是否段首行 */
    public boolean isNewParagraph;

    /**
     * Draws each character at its own x, on the baseline textBottom. Line breaks are skipped;
     * a line not laid out yet draws nothing.
     */
    public void draw(Canvas canvas, TextPaint paint) {
        if (content == null || textStartPositions == null) {
            return;
        }
        int count = Math.min(Math.min(end, content.length()) - start, textStartPositions.length);
        for (int i = 0; i < count; i++) {
            int index = start + i;
            char c = content.charAt(index);
            if (c == '\n' || c == '\r') {
                continue;
            }
            canvas.drawText(content, index, index + 1, textStartPositions[i], textBottom, paint);
        }
    }
}
