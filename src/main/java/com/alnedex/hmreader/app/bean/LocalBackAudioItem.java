/*
 * Persists a single nullable Long id in LOCAL_BACK_AUDIO_ITEM through LocalBackAudioItemDao; a
 * null id lets the table assign one on insert.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 本地背景音
 */
@Entity
public class LocalBackAudioItem {

    @Id
    private Long id;

    public LocalBackAudioItem() {
    }

    public LocalBackAudioItem(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
