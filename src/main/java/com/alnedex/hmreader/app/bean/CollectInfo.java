/*
 * Holds only a nullable Long id, which CollectInfoDao stores in the _id column of COLLECT_INFO; a
 * null id lets the table assign one on insert.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 收藏
 */
@Entity
public class CollectInfo {

    @Id
    private Long id;

    public CollectInfo() {
    }

    public CollectInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
