/*
 * Two string fields; UserModuleImpl reads a list of these from user/tags.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * 服务器给用户打的标签
 */
@Keep
public class UserTag {

    public String tagId;
    public String tagName;
}
