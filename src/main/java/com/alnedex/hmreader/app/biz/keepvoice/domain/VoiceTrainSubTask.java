/*
 * greenDAO entity that holds only a primary key; greenDAO generates its table and DAO from the
 * annotations.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 声音复刻训练子任务
 */
@Entity
public class VoiceTrainSubTask {

    /**
     * When the id is null, the database assigns one on insert.
     */
    @Id
    private Long id;

    public VoiceTrainSubTask() {
    }

    public VoiceTrainSubTask(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
