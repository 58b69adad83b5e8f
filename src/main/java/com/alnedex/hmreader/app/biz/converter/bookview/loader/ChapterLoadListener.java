/*
 * Receives a loader's outcome for one chapter request: an error whose exception may be null, a
 * loaded chapter, or a validation object to check before use; extraInfo is the value passed with
 * the request.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.AbstractChapter;

public interface ChapterLoadListener {
    void onLoadError(IBook book, ICatalogItem chapterInfo, IflyException error, Object extraInfo);
    void onLoadSuccess(IBook book, ICatalogItem chapterInfo, AbstractChapter chapter, Object extraInfo);
    void onChapterValidated(IBook book, ICatalogItem chapterInfo, ChapterValidation chapterValidation, Object extraInfo);
}
