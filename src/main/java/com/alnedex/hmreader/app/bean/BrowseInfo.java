/*
 * Holds one browsing-history record: the id of the item viewed, its title and description, a type
 * string whose field comment marks "1" as a book, and the view time in milliseconds. It is
 * persisted through BrowseInfoDao with a Long id.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 浏览记录
 */
@Entity
public class BrowseInfo {

    @Id
    private Long id;
    /** 浏览对象ID（书籍为书籍ID） */
    private String browseId;
    /** 标题 */
    private String title;
    /** 简介 */
    private String description;
    /** "1"：书籍 */
    private String type;
    /** 浏览时间（毫秒） */
    private long time;

    /**
     * Unlike Bookmark's no-argument constructor, this one stamps no time, so time stays 0 and
     * every other field stays null until set.
     */
    public BrowseInfo() {
    }

    public BrowseInfo(Long id, String browseId, String title, String description, String type, long time) {
        this.id = id;
        this.browseId = browseId;
        this.title = title;
        this.description = description;
        this.type = type;
        this.time = time;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBrowseId() {
        return this.browseId;
    }

    public void setBrowseId(String browseId) {
        this.browseId = browseId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return this.type;
    }

    /**
     * type is stored as a string, so a book is the text "1", not a number.
     */
    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
