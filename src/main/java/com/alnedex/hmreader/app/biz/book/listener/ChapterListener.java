package com.alnedex.hmreader.app.biz.book.listener;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;

/**
 * 听书时章节切换的通知，由听书的播放项发出
 */
public interface ChapterListener {

    /** Listening moved to the previous chapter, given by its index in the book. */
    void onPrevChapter(IBook book, int chapterIndex);

    /** Listening moved to the next chapter. */
    void onNextChapter(IBook book, int chapterIndex);

    /** Listening moved to the previous chapter, given as the chapter itself. */
    void onPrevChapter(IBook book, IChapter chapter, Object extra);

    /** Listening moved to the next chapter, given as the chapter itself. */
    void onNextChapter(IBook book, IChapter chapter, Object extra);
}
