/*
 * greenDAO entity with only a nullable Long key; a null id lets an insert take the row id SQLite
 * assigns.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 音频章节
 */
@Entity
public class AudioChapter {

    @Id
    private Long id;

    public AudioChapter() {
    }

    public AudioChapter(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
