package com.alnedex.hmreader.app.biz.book.reading.service;

import android.app.Service;

import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;

import java.util.List;

/**
 * 听书播放项的基类。朗读的文字是章节标题、一个换行，再接正文
 */
public abstract class BasePlayItem implements PlayItem {

    /** Set once the player moved on to another item; late results of this one are dropped. */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Nothing is common to all items; each broadcasts its own chapter. */
    @Override
    public void notifyChapterChanged(Service context, int chapterOffset, boolean playStartComeOn) {
    }

    /** The reason of the last failure, kept for the error report. */
    private String errorMessage;

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Takes the playing notification away; the service keeps running. */
    @Override
    public void stopForeground(Service context) {
        context.stopForeground(true);
    }

    protected void logError(String message) {
        Logging.e(getClass().getSimpleName(), message);
    }

    /**
     * An offset in the chapter body as an offset in the spoken text, which starts with the title
     * and a line break. A null title adds nothing.
     */
    public static int computeOffset(int offset, String title) {
        return title == null ? offset : offset + title.length() + 1;
    }

    /**
     * Where reading aloud starts for a page: the first line on it that begins a paragraph, else
     * the page start.
     */
    public static int getPlayOffset(int pageStart, List<TextLine> lines) {
        if (!ListUtils.isEmpty(lines)) {
            for (TextLine line : lines) {
                if (line.isNewParagraph) {
                    return line.start;
                }
            }
        }
        return pageStart;
    }
}
