/*
 * Saves where a book was left off: when it was last read, a read type, a chapter index with an
 * offset inside it, and a url.
 */
package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * 书籍阅读进度
 */
public interface IBookProgress extends Serializable {

    long getLastReadTime();

    void setLastReadTime(long lastReadTime);

    int getReadType();

    void setReadType(int readType);

    /** 网络书阅读到的网页地址 */
    String getUrl();

    int getLastReadChapterIndex();

    void setLastReadChapterIndex(int chapterIndex);

    int getLastReadChapterOffset();

    void setLastReadChapterOffset(int chapterOffset);
}
