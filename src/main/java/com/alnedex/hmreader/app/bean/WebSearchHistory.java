/*
 * Stores one web search made by the user, with its keyword and time, as a greenDAO entity row. The
 * DAO uses the no-argument and full constructors to create and fill instances from cursors.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 网络搜索历史
 */
@Entity
public class WebSearchHistory {

    /**
     * Stays null until the row is inserted; the DAO then writes the SQLite row id back here.
     */
    @Id
    public Long id;
    /** 搜索词 */
    public String keyword;
    /** 搜索时间（毫秒） */
    public long time;

    public WebSearchHistory() {
    }

    public WebSearchHistory(Long id, String keyword, long time) {
        this.id = id;
        this.keyword = keyword;
        this.time = time;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
