/*
 * Stores where reading stopped in one book: the chapter index, the offset within that chapter, the
 * read mode, the last read time in milliseconds and, for web books, the page URL. There is one row
 * per bookId, through BookProgressDao. It implements IBookProgress by exposing chapterIndex and
 * chapterOffset a second time under the interface's last-read accessor names.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 阅读进度，每本书一行，按 bookId 存取。
 */
@Entity
public class BookProgress implements IBookProgress {

    /** 书籍ID */
    @Unique
    public String bookId;
    /** 章节序号 */
    public int chapterIndex;
    /** 章节内偏移 */
    public int chapterOffset;
    /** 阅读方式，见 Book.BOOK_READ_TYPE_* */
    public int readType;
    /** 最后阅读时间（毫秒） */
    public long lastReadTime;
    /** 网络书阅读到的网页地址 */
    public String url;

    public BookProgress() {
    }

    /**
     * Leaves url null. BookProgressDao rebuilds rows with the six-argument form below.
     */
    public BookProgress(String bookId, int chapterIndex, int chapterOffset, int readType, long lastReadTime) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterOffset = chapterOffset;
        this.readType = readType;
        this.lastReadTime = lastReadTime;
    }

    public BookProgress(String bookId, int chapterIndex, int chapterOffset, int readType, long lastReadTime,
            String url) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterOffset = chapterOffset;
        this.readType = readType;
        this.lastReadTime = lastReadTime;
        this.url = url;
    }

    /**
     * Reads and writes the same chapterIndex field as getChapterIndex, so either pair of accessors
     * sees changes made through the other.
     */
    @Override
    public int getLastReadChapterIndex() {
        return chapterIndex;
    }

    @Override
    public void setLastReadChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    /**
     * Backed by chapterOffset, which it shares with getChapterOffset and setChapterOffset.
     */
    @Override
    public int getLastReadChapterOffset() {
        return chapterOffset;
    }

    @Override
    public void setLastReadChapterOffset(int chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterIndex() {
        return this.chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterOffset() {
        return this.chapterOffset;
    }

    public void setChapterOffset(int chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    public int getReadType() {
        return this.readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public long getLastReadTime() {
        return this.lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Puts quotes around bookId and url. A null value prints as null inside the quotes, which
     * looks the same as the text "null".
     */
    @Override
    public String toString() {
        return "BookProgress{bookId='" + bookId + "', chapterIndex=" + chapterIndex + ", chapterOffset=" + chapterOffset
                + ", readType=" + readType + ", lastReadTime=" + lastReadTime + ", url='" + url + "'}";
    }
}
