/*
 * greenDAO entity with only a nullable Long key, which an insert fills with the new row id when it
 * is left null.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 音频下载记录
 */
@Entity
public class AudioDownloadRecord {

    @Id
    private Long id;

    public AudioDownloadRecord() {
    }

    public AudioDownloadRecord(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
