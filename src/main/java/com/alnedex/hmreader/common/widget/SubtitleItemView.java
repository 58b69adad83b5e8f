/*
 * Draws one subtitle line on the listen page and records where it was touched. Each character of
 * the TextLine is drawn at its own x position from textStartPositions. Characters inside the
 * highlight range get a background rectangle under them. setLine and setHighlight store state and
 * trigger a redraw, and onMeasure sizes the view to one text line high and at least the width
 * given to setLine.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;
import com.iflytek.lab.bean.Range;

/**
 * 听书页字幕中的一行：按排版好的位置画出文字，正在朗读的部分加底色；记下点击的位置
 */
public class SubtitleItemView extends View {

    /**
     * Colour and size are set once in the constructor from resources; onMeasure and onDraw both
     * read this paint's font metrics, so a size change alters height and baseline together.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextLine line;
    private Range highlight;
    /**
     * Replaced on every ACTION_DOWN; moves and ups leave it as it was.
     */
    private PointF clickPoint;

    public SubtitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(ContextCompat.getColor(context, R.color.listen_subtitle_text));
        textPaint.setTextSize(getResources().getDimension(R.dimen.listen_subtitle_text_size));
        highlightPaint.setColor(ContextCompat.getColor(context, R.color.listen_subtitle_highlight));
    }

    /** The line, and the least width the view takes. */
    public void setLine(TextLine line, int width) {
        this.line = line;
        // getSuggestedMinimumWidth in onMeasure reads this value, and requestLayout makes a wider
        // line take effect.
        setMinimumWidth(width);
        requestLayout();
        invalidate();
    }

    /** The part being read, in offsets of the line's content; null for none. */
    public void setHighlight(Range highlight) {
        this.highlight = highlight;
        invalidate();
    }

    /** Where the line was last touched, in the line's own coordinates; null before a touch. */
    public PointF getClickPoint() {
        return clickPoint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down event is recorded; calling super afterwards keeps the view's own click
            // handling.
            clickPoint = new PointF(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full text height: ascent -30 and descent
        // 8 give 38, plus top and bottom padding.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        // The width spec's mode is not checked: the view takes the larger of its minimum width and
        // the spec size, so it can be wider than the spec allows.
        int width = Math.max(getSuggestedMinimumWidth(), MeasureSpec.getSize(widthMeasureSpec));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a line with content and both position arrays has been set.
        if (line == null || line.content == null || line.textStartPositions == null || line.textEndPositions == null) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the text vertically: height 50, ascent -30 and descent 8 give (50 - 8 + 30) / 2
        // = 36.
        float baseline = (getHeight() - metrics.descent - metrics.ascent) / 2;
        // Clamps to the content length and the start-position count: start 10, end 20, content
        // length 15 and 8 positions give min(5, 8) = 5 characters.
        int count = Math.min(Math.min(line.end, line.content.length()) - line.start, line.textStartPositions.length);
        for (int i = 0; i < count; i++) {
            int index = line.start + i;
            // The highlight is half-open, [start, end), and is compared with the absolute content
            // offset, not with i.
            if (highlight != null && highlight.start <= index && index < highlight.end) {
                // Covers the full view height between the character's start and end x.
                canvas.drawRect(line.textStartPositions[i], 0, line.textEndPositions[i], getHeight(), highlightPaint);
            }
            char c = line.content.charAt(index);
            // Line breaks can still get a highlight, but are not drawn as text.
            if (c != '\n' && c != '\r') {
                canvas.drawText(line.content, index, index + 1, line.textStartPositions[i], baseline, textPaint);
            }
        }
    }
}
