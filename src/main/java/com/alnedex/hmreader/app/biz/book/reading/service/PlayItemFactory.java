package com.alnedex.hmreader.app.biz.book.reading.service;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.IChapter;

/**
 * 按书籍类型为一章创建听书的播放项
 */
public class PlayItemFactory {

    /**
     * The play item of the chapter. The play items of the book types are part of listening, which
     * is not built yet, so there is none and null is returned.
     */
    public static BasePlayItem create(IBook book, ICatalog catalog, IChapter chapter) {
        return null;
    }
}
