/*
 * Chooses a chapter loader by book type: 1 gives a ChapterBookLoader, 2 a PagingPresenter and any
 * other type null, which callers must handle; a null book throws IllegalArgumentException.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.BookViewController;

public class ChapterBookLoaderFactory {
    public static ChapterLoader createLoader(IBook book, BookViewController view, ChapterLoadListener listener){
        if(book == null)
            throw new IllegalArgumentException("book is null");
        if(book.getType() == 1){
            return new ChapterBookLoader(book, view, listener);
        }else if(book.getType() == 2){
            return new PagingPresenter(view, listener);
        }else{
            return null;
        }
    }
}
