/*
 * Derives a book's catalog addresses by trimming its parse URL to the last slash. When the result
 * contains "info", every occurrence is replaced with "1" before resolveUrl. Catalog parsing is
 * inherited.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

public class HehuameiCatalogParser extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook book) {
        if (book == null || StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
            return;
        }
        int index = book.parseUrl.lastIndexOf("/");
        if (index <= 0) {
            return;
        }

        int start = 0;
        int end = index + 1;
        book.catalogPhoneUrl = book.parseUrl.substring(start, end);//手机版目录地址
        // A phone URL ending "/info/123/" yields one ending "/1/123/". Without "info", catalogUrl
        // is left as it was.
        if (book.catalogPhoneUrl.contains("info")) {
            book.catalogUrl = resolveUrl(book.catalogPhoneUrl.replace("info", "1"));
        }
        Log.e("ParseCatalog_Hehuamei","convertCatalogWebUrl dsturl = " + book.catalogUrl +
                " phoneUrl = " + book.catalogPhoneUrl);
    }
}
