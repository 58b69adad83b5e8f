package com.alnedex.hmreader.app.biz.book.reading.service;

import com.alnedex.hmreader.app.bean.IBook;

/**
 * 朗读 EPUB 书（书城书类型 3、本地书类型 4）的一个 spine 项
 */
public class EPubTextPlayItem extends BaseEPubTextPlayItem {

    EPubTextPlayItem(IBook book, int spineIndex) {
        super(book, spineIndex);
    }

    /** The book's own type, as LocalTxtPlayItem gives the local TXT type. */
    @Override
    public int getBookType() {
        return getBook().getType();
    }
}
