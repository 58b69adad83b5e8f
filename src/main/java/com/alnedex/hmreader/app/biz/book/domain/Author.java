/*
 * Author as the server sends it: an id and a name.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

/**
 * 作者，由服务器给出
 */
@Keep
public class Author {

    public String authorId;
    public String name;
}
