package com.alnedex.hmreader.app.biz.book.bean;

import android.support.annotation.Keep;

/**
 * A completion of the typed search text, from the server: a keyword (type "1") or an author.
 */
@Keep
public class SuggestInfo {

    public String type;

    public String keyword;
}
