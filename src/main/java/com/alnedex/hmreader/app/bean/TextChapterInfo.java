/*
 * Database entity for one chapter of a store text book, implementing ICatalogItem. It keeps a
 * local row id apart from the chapter id and holds the chapter's position as text, parsed on
 * demand.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.NumberUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 书城文本书的章节信息
 */
@Entity
public class TextChapterInfo implements ICatalogItem {

    /**
     * Row key of the local table, separate from chapterId.
     */
    @Id
    private Long id;
    /** 章节ID */
    private int chapterId;
    /** 章节序号 */
    private String chapterIndex;
    /** 章节名 */
    private String name;

    public TextChapterInfo() {
    }

    /**
     * Sets all four fields, id included, as given.
     */
    public TextChapterInfo(Long id, int chapterId, String chapterIndex, String name) {
        this.id = id;
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
        this.name = name;
    }

    @Override
    public int getChapterIndex(int defaultIndex) {
        // chapterIndex is text, so it is parsed here, with defaultIndex handed to
        // NumberUtils.parseInt alongside it.
        return NumberUtils.parseInt(chapterIndex, defaultIndex);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterIndex() {
        return this.chapterIndex;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
