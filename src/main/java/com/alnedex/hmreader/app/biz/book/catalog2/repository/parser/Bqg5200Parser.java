/*
 * Derives catalog URLs from hyphen-separated mobile book URLs and builds chapter URLs without the
 * .html suffix; catalog parsing itself is inherited from MaininfoCatalogParser.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

/**
 * Description: 目录解析 Bqg5200
 */

public class Bqg5200Parser extends MaininfoCatalogParser {
    @Override
    public void convertCatalogUrl(WebBook book) {
        if (null != book) {
            if (!StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
                // E.g. parseUrl "h/wapbook-12345-6.html" gives catalogPhoneUrl "h/wapbook-12345-"
                // and bookId "12345", so "wapbook" becomes "xiaoshuo/12/12345/" before resolveUrl.
                // If the id has three characters or fewer, or "wapbook" is absent, catalogUrl
                // stays unchanged but is still logged.
                int index = book.parseUrl.lastIndexOf("-");
                if (index > 0) {
                    book.catalogPhoneUrl = book.parseUrl.substring(0, index + 1);
                    String tempUrl = book.parseUrl.substring(0, index);
                    int lastIndex = tempUrl.lastIndexOf("-");
                    if (lastIndex > 0) {
                        String dstUrl = tempUrl.substring(0, lastIndex);
                        if (dstUrl.contains("wapbook") && lastIndex + 1 < tempUrl.length()) {
                            String bookId = tempUrl.substring(lastIndex + 1);
                            if (bookId.length() > 3) {
                                dstUrl = dstUrl.replace("wapbook", "xiaoshuo/" + bookId.substring(0, bookId.length() - 3) + "/" + bookId + "/");
                                book.catalogUrl = resolveUrl(dstUrl);
                            }
                        }

                        Log.e("ParseCatalog_Bqg5200", "convertCatalogWebUrl dsturl = " + book.catalogUrl + " phoneUrl = " + book.catalogPhoneUrl);
                    }
                }
            }
        }
    }

    @Override
    protected String joinUrl(String baseUrl, String url) {
        // replace removes every ".html", e.g. "678.html" gives baseUrl + "678".
        if (url.endsWith(".html")) {
            url = url.replace(".html", "");
            return baseUrl + url;
        }
        return super.joinUrl(baseUrl, url);
    }
}
