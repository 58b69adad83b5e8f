/*
 * Holds a database entity whose only column is an optional Long primary key, persisted through
 * BookSrcInfoDao.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 书籍来源
 */
@Entity
public class BookSrcInfo {

    @Id
    private Long id;

    public BookSrcInfo() {
    }

    public BookSrcInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
