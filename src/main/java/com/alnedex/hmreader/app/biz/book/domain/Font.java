/*
 * A reading font in the server's list: id, name and file download address.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

/**
 * 阅读用的一种字体，字体列表由服务器给出
 */
@Keep
public class Font {

    /** 字体编号，0 为系统字体 */
    public int id;
    public String name;
    /** 字体文件的下载地址 */
    public String url;
}
