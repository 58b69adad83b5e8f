/*
 * Holds a database entity whose only column is an optional Long primary key, persisted through
 * BookOperationDao.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 书籍操作记录
 */
@Entity
public class BookOperation {

    @Id
    private Long id;

    public BookOperation() {
    }

    public BookOperation(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
