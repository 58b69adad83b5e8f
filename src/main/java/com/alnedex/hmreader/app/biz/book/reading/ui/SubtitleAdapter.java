/*
 * Binds each TextLine of a subtitle list to a SubtitleItemView. It highlights the stored range
 * only on lines of the current chapter and turns taps into play-position requests. updateHighlight
 * stores the chapter and range and redraws every row, and convert reads both on each bind. A tap
 * works out a position through SubtitlePositionCalculator and reaches the SubtitleClickListener
 * only when that position lies outside the highlighted range.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.view.View;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.NoDoubleClickListener;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseListAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.SubtitlePositionCalculator;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;
import com.alnedex.hmreader.common.widget.SubtitleItemView;

import java.util.List;

public class SubtitleAdapter extends BaseListAdapter<TextLine> {

    /**
     * Starts at 0. For books whose type is not 5, a chapter below 1 never counts as current, so no
     * line is highlighted until updateHighlight sets one.
     */
    private int currentChapter;
    private Range highlightRange;

    private int margin, textWidth;

    private IBook book;

    private final SubtitleClickListener clickListener;

    public interface SubtitleClickListener {
        void onPositionClick(int pos);
    }

    SubtitleAdapter(Context context, IBook book, List<TextLine> data, SubtitleClickListener clickListener) {
        super(context, data, R.layout.item_list_book_listen_subtitle);
        this.book = book;
        // textWidth starts equal to margin, so each row gets margin * 2 / 3 + margin as its width:
        // if dpToPx(36) gave 108, that is 72 + 108 = 180.
        margin = ConfigUtils.dpToPx(36);
        textWidth = margin;
        this.clickListener = clickListener;
    }

    @Override
    public void setData(List<TextLine> data) {
        super.setData(data);
    }

    public void updateHighlight(int currentChapter, Range highlightRange) {
        // Skips the redraw when the chapter is unchanged and the ranges are the same object (both
        // null included) or share start and end, because notifyDataSetChanged rebinds every
        // visible row.
        if (this.currentChapter == currentChapter
                && (this.highlightRange == highlightRange || (this.highlightRange != null && highlightRange != null
                && this.highlightRange.start == highlightRange.start && this.highlightRange.end == highlightRange.end))) {
            return;
        }
        this.highlightRange = highlightRange;
        this.currentChapter = currentChapter;
        notifyDataSetChanged();
    }

    /**
     * Keeps the current chapter and goes through the same duplicate check.
     */
    public void setHighlightRange(Range highlightRange) {
        this.updateHighlight(currentChapter, highlightRange);
    }

    public int getCurrentChapter() {
        return currentChapter;
    }

    public Range getHighlightRange() {
        return highlightRange;
    }

    @Override
    public void convert(ViewHolder holder, TextLine data, final int position) {
        final SubtitleItemView subtitleView = (SubtitleItemView) holder.getView(R.id.text);
        subtitleView.setLine(data, margin * 2 / 3 + textWidth);


        // Lines with no content never show a highlight, whatever the chapter.
        if (data.content == null) {
            subtitleView.setHighlight(null);
        } else {
            int chapterIndex = data.chapterIndex;
            boolean isCurrent;
            if (book.getType() != 5) {
                isCurrent = currentChapter >= 1 && currentChapter == chapterIndex;
            } else {
                isCurrent = currentChapter == chapterIndex;
            }

            // Lines outside the current chapter get null, which also clears a highlight left on a
            // recycled view.
            if (isCurrent) {
                subtitleView.setHighlight(highlightRange);
            } else {
                subtitleView.setHighlight(null);
            }
        }

        // A new listener is set on every bind, so the captured position matches the row this
        // reused view now shows. Clicks that NoDoubleClickListener filters out go to
        // onIgnoreClick.
        subtitleView.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (clickListener != null) {
                    Logging.d("playNewPosition", "onNoDoubleClick");
                    int pos = SubtitlePositionCalculator.findPlayPosition(SubtitleAdapter.this, subtitleView, position);
                    Logging.d("playNewPosition", "pos = " + pos);
                    // A tap that lands inside the range already highlighted is only logged, so
                    // tapping the highlighted text does not request that position again.
                    if (null != highlightRange && highlightRange.contains(pos)) {
                        Logging.d("playNewPosition", "null != mRange && mRange.contains(pos)");
                    } else {
                        clickListener.onPositionClick(pos);
                    }
                }
            }

            @Override
            protected void onIgnoreClick(View v) {
                Logging.d("playNewPosition", "onIgnoreClick");
            }
        });
    }
}
