/*
 * A greenDAO entity whose only field is its Long primary key id, read and set through the
 * accessors below.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 消息状态
 */
@Entity
public class MessageStatus {

    /**
     * Boxed Long, so the id can be null before the row is stored.
     */
    @Id
    private Long id;

    public MessageStatus() {
    }

    public MessageStatus(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
