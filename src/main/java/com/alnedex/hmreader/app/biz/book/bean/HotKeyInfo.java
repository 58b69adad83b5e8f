package com.alnedex.hmreader.app.biz.book.bean;

import android.support.annotation.Keep;

/**
 * A keyword many users search for, from the server.
 */
@Keep
public class HotKeyInfo {

    public String keyword;
}
