package com.alnedex.hmreader.app.biz.update.domain;

import java.io.Serializable;

/**
 * Answer of an update check, as the server sends it: updateType 1 means no update, 4 a forced
 * one.
 */
public class UpdateMsg implements Serializable {

    private int updateType;
    private int updateVersionCode;
    private String updateVersion;
    private String downloadUrl;

    public int getUpdateType() {
        return updateType;
    }

    public int getUpdateVersionCode() {
        return updateVersionCode;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    /** Address of the new package. */
    public String getDownloadUrl() {
        return downloadUrl;
    }
}
