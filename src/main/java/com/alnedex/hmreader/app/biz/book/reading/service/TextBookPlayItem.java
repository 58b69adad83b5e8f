/*
 * Holds the hooks for reading one chapter of an application-server book. The chapter's index,
 * parsed from its chapter info, drives the loading of the neighbouring chapters through the
 * catalog, the saved progress and the extras for the reading page. The catalog is fixed at
 * construction, and the item counts as valid only when that catalog is not empty. A chapter that
 * is paid for but not ordered is reported as one to buy.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.content.Intent;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.NumberUtils;

import io.reactivex.Observable;

/**
 * 朗读书城书（应用服务器的书）的一章。前后章按目录从服务器取得，和阅读页一样；
 * 到了付费未购的一章停止朗读，阅读页翻到该章显示购买页。位置按正文计，和本地 txt 书一样。
 */
public class TextBookPlayItem extends BaseChapterTextPlayItem {

    private final ICatalog catalog;

    TextBookPlayItem(Book book, ICatalog catalog, TextChapter chapter) {
        super(book, chapter);
        this.catalog = catalog;
    }

    /**
     * Gives -1 when the index is not a number, so every check below that needs an index above 0
     * fails for it.
     */
    private int getChapterIndex() {
        return NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), -1);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && catalog != null && catalog.size() > 0;
    }

    @Override
    protected boolean isToBuy() {
        return TextChapter.isPayChapter(book, chapter) && !((TextChapter) chapter).isOrdered();
    }

    @Override
    protected int toTextOffset(int offset, String title) {
        // Only positive offsets go through computeOffset with the title; 0 and negative offsets
        // are returned unchanged.
        return offset > 0 ? computeOffset(offset, title) : offset;
    }

    /** Chapter indexes run from 1 to the catalog's size; catalog position is index - 1. */
    @Override
    protected Observable<DTO<IChapter>> loadChapter(int direction) {
        int index = getChapterIndex() + direction;
        // For a catalog of 10 at chapter 10, direction +1 gives 11, which is past the end, so null
        // means there is no next chapter; direction -1 gives 9 and loads catalog.get(8).
        if (getChapterIndex() <= 0 || index <= 0 || index > catalog.size()) {
            return null;
        }
        return CatalogRepository.of(book).loadChapter(book, catalog.get(index - 1));
    }

    @Override
    protected BookProgress sentenceProgress(int start, int titleLength) {
        // The saved offset excludes the title: start 20 with a title of 8 saves 12, and start 3
        // saves 0.
        return new BookProgress(book.getBookId(), getChapterIndex(), Math.max(0, start - titleLength), Book.BOOK_READ_TYPE_TTS,
                DateTimeUtil.getServerTime());
    }

    @Override
    protected BookProgress finishedProgress() {
        int next = getChapterIndex() + 1;
        // next > 1 requires a valid current index. At the last chapter, next is past the catalog
        // size, so nothing is returned.
        return next > 1 && next <= catalog.size()
                ? new BookProgress(book.getBookId(), next, 0, Book.BOOK_READ_TYPE_TTS, DateTimeUtil.getServerTime())
                : null;
    }

    @Override
    protected void putChapterExtras(Intent intent) {
        // An index of 0 or below, including an unparsable one, is sent to the reading page as
        // chapter 1.
        intent.putExtra("text.chapter.index", getChapterIndex() > 0 ? getChapterIndex() : 1);
        intent.putExtra("text.chapter.id", String.valueOf(chapter.getChapterInfo().getChapterId()));
    }
}
