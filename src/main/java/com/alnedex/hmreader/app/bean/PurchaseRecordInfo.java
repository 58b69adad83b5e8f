/*
 * A greenDAO entity holding just its Long primary key id; the empty constructor and the id
 * constructor both build rows.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 购买记录
 */
@Entity
public class PurchaseRecordInfo {

    /**
     * A Long, not a long, so a new record can carry no id yet.
     */
    @Id
    private Long id;

    public PurchaseRecordInfo() {
    }

    public PurchaseRecordInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
