/*
 * Holds the hooks for reading one web-page chapter. The neighbouring pages come from the previous
 * and next addresses stored in the chapter info. Progress is saved with chapter index 0 plus a
 * page address in place of a catalog position. Offsets from the reading page are used unchanged.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.content.Intent;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.WebBookRepository;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.StringUtils;

import io.reactivex.Observable;

/**
 * 朗读网络书的一章（网页正文）。前后章从章节网页里的上一章、下一章地址取得，和阅读页一样。
 * 阅读页给出的位置已含标题和换行。
 */
public class WebTextPlayItem extends BaseChapterTextPlayItem {

    WebTextPlayItem(WebBook book, WebChapter chapter) {
        super(book, chapter);
    }

    private WebChapterInfo getChapterInfo() {
        return ((WebChapter) chapter).getChapterInfo();
    }

    @Override
    protected int toTextOffset(int offset, String title) {
        // The offset is returned as is, because it is already counted in the text that gets read.
        return offset;
    }

    @Override
    protected Observable<DTO<IChapter>> loadChapter(int direction) {
        // Direction 0 counts as previous, because only a positive direction selects the next
        // address.
        String url = direction > 0 ? getChapterInfo().getNextChapterUrl() : getChapterInfo().getPreChapterUrl();
        // A blank address means there is no page that way, and null reports that to the caller.
        if (StringUtils.isBlank(url)) {
            return null;
        }
        return new WebBookRepository().fetchChapter((WebBook) book, url);
    }

    /** At the web page, the offset in its content. */
    @Override
    protected BookProgress sentenceProgress(int start, int titleLength) {
        // The address of the current page identifies where to resume. For example, start 30 with a
        // title of 10 saves offset 20.
        return new BookProgress(book.getBookId(), 0, Math.max(0, start - titleLength), Book.BOOK_READ_TYPE_TTS,
                DateTimeUtil.getServerTime(), getChapterInfo().getUrl());
    }

    @Override
    protected BookProgress finishedProgress() {
        String nextUrl = getChapterInfo().getNextChapterUrl();
        // When a next page exists, finishing this page saves the start of the next address, at
        // offset 0. Otherwise it returns null.
        return StringUtils.isBlank(nextUrl) ? null
                : new BookProgress(book.getBookId(), 0, 0, Book.BOOK_READ_TYPE_TTS, DateTimeUtil.getServerTime(), nextUrl);
    }

    /** The reading page follows the chapter by its id and page address, and takes a next address it lacks. */
    @Override
    protected void putChapterExtras(Intent intent) {
        WebChapterInfo info = getChapterInfo();
        intent.putExtra("text.chapter.id", info.id);
        intent.putExtra("text.chapter.url", info.getUrl());
        intent.putExtra("key.text.next.chapter.url", info.getNextChapterUrl());
    }
}
