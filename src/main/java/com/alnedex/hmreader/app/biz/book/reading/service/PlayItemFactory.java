package com.alnedex.hmreader.app.biz.book.reading.service;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalog;
import com.alnedex.hmreader.app.biz.book.domain.BookChapter;

/**
 * 按书籍类型为一章创建听书的播放项
 */
public class PlayItemFactory {

    /**
     * The play item of the chapter: a local TXT book's chapter is read by LocalTxtPlayItem. The
     * other book types have no play item in the program, so null is returned for them.
     */
    public static BasePlayItem create(IBook book, ICatalog catalog, IChapter chapter) {
        if (book instanceof LocalBook && catalog instanceof LocalCatalog && chapter instanceof BookChapter) {
            return new LocalTxtPlayItem((LocalBook) book, (LocalCatalog) catalog, (BookChapter) chapter);
        }
        return null;
    }
}
