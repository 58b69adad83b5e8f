/*
 * Pairs a chapter's text with its catalog item and the id of its book.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 一章的内容及其目录项
 */
public interface IChapter<T extends ICatalogItem> {

    String getBookId();

    void setBookId(String bookId);

    T getChapterInfo();

    void setChapterInfo(T chapterInfo);

    /** 章节正文 */
    String getContent();
}
