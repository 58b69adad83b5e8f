package com.alnedex.hmreader.app.biz.book.reading.service;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalog;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.domain.BookChapter;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;

/**
 * 按书籍类型为一章创建听书的播放项
 */
public class PlayItemFactory {

    /**
     * The play item of the chapter: a local TXT book's chapter is read by LocalTxtPlayItem, a web
     * book's page by WebTextPlayItem (no catalog), a server book's chapter by TextBookPlayItem.
     * EPUB books have no catalog or chapter of this kind (see the spine form); null for the others.
     */
    public static BasePlayItem create(IBook book, ICatalog catalog, IChapter chapter) {
        if (book instanceof LocalBook && catalog instanceof LocalCatalog && chapter instanceof BookChapter) {
            return new LocalTxtPlayItem((LocalBook) book, (LocalCatalog) catalog, (BookChapter) chapter);
        }
        if (book instanceof WebBook && chapter instanceof WebChapter) {
            return new WebTextPlayItem((WebBook) book, (WebChapter) chapter);
        }
        if (book instanceof Book && catalog != null && chapter instanceof TextChapter) {
            return new TextBookPlayItem((Book) book, catalog, (TextChapter) chapter);
        }
        return null;
    }

    /** The play item of an EPUB book (types 3 and 4) at a spine, that is chapter index - 1. */
    public static BasePlayItem create(IBook book, int spineIndex) {
        if (book != null && (book.getType() == 3 || book.getType() == 4)) {
            return new EPubTextPlayItem(book, spineIndex);
        }
        return null;
    }
}
