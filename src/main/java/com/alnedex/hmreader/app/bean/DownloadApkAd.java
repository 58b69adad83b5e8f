/*
 * Keeps only a nullable Long id, mapped by DownloadApkAdDao to the _id column of DOWNLOAD_APK_AD;
 * a null id lets the table assign one on insert.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 下载类广告
 */
@Entity
public class DownloadApkAd {

    @Id
    private Long id;

    public DownloadApkAd() {
    }

    public DownloadApkAd(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
