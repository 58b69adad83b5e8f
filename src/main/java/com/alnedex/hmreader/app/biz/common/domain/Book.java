/*
 * @Keep guards these two public fields from removal or renaming during shrinking.
 */
package com.alnedex.hmreader.app.biz.common.domain;

import android.support.annotation.Keep;

/**
 * 阅读偏好引导里推荐的一本书
 */
@Keep
public class Book {

    public int id;
    public String name;
}
