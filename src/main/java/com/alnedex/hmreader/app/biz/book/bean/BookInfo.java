/*
 * Holds a reading position in public fields, all unset until a caller fills them.
 */
package com.alnedex.hmreader.app.biz.book.bean;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;

/**
 * 阅读位置：书、当前章节及其序号、当前页在章节中的起止偏移
 */
public class BookInfo {
    public IBook book;
    public IChapter mChapter;
    public int chapterIndex;
    public int pageStart;
    public int pageEnd;
}
