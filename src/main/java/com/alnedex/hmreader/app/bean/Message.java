/*
 * Database entity for a message; it carries only a nullable id, and MessageDao lets the database
 * pick the id when a row is inserted with it null.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 消息
 */
@Entity
public class Message {

    @Id
    private Long id;

    public Message() {
    }

    public Message(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
