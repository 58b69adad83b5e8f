/*
 * Defines a greenDAO entity for background audio whose only persisted value is a nullable Long
 * primary key.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 背景音
 */
@Entity
public class BackAudio {

    @Id
    private Long id;

    public BackAudio() {
    }

    public BackAudio(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
