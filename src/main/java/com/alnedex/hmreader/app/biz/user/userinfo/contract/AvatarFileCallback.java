package com.alnedex.hmreader.app.biz.user.userinfo.contract;

import java.io.File;

/**
 * 头像与性别选择框的结果
 */
public interface AvatarFileCallback {

    /** The file the camera writes the new avatar to. */
    void setFile(File file);

    void setSex(String sex);
}
