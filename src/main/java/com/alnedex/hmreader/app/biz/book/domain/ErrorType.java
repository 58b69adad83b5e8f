/*
 * One kind of content error, with id and name, from the server.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

/**
 * 内容纠错的一种错误类型，由服务器给出
 */
@Keep
public class ErrorType {

    public String id;
    public String name;
}
