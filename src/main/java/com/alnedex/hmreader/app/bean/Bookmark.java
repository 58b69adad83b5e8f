/*
 * Holds one bookmark: the book and chapter it points to, the chapter name, the text at the mark,
 * its position within the chapter, the chapter's total character count and the time it was added.
 * It is persisted through BookmarkDao with a Long id that SQLite assigns automatically.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 书签
 */
@Entity
public class Bookmark {

    @Id
    private Long id;
    /** 书籍ID */
    private String bookId;
    /** 章节序号 */
    private int chapterIndex;
    /** 章节名 */
    private String chapterName;
    /** 书签处的文字 */
    private String label;
    /** 章节内偏移 */
    private int offset;
    /** 章节总字数 */
    private int total;
    /** 添加时间（毫秒） */
    private long addTime;

    /** A new bookmark is stamped with the time it is made. */
    public Bookmark() {
        this.addTime = System.currentTimeMillis();
    }

    /**
     * Takes every column value as given, including addTime, so BookmarkDao.readEntity rebuilds a
     * stored bookmark without restamping its time. A null id marks a bookmark not yet inserted.
     */
    public Bookmark(Long id, String bookId, int chapterIndex, String chapterName, String label, int offset,
            int total, long addTime) {
        this.id = id;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.label = label;
        this.offset = offset;
        this.total = total;
        this.addTime = addTime;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getChapterName() {
        return this.chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * This offset counts within the chapter named by chapterIndex, not within the whole book.
     */
    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getAddTime() {
        return this.addTime;
    }

    /**
     * Overrides the time stamped by the no-argument constructor.
     */
    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
