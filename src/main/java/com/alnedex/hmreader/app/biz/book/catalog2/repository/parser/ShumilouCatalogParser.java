/*
 * Derives a book's catalog URLs from its parse URL, using an underscore-separated id. Chapter
 * parsing itself is inherited from BaseCatalogParser.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

public class ShumilouCatalogParser extends BaseCatalogParser {
    @Override
    public void convertCatalogUrl(WebBook book) {
        if (book == null || StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
            return;
        }

        // catalogPhoneUrl is the parse URL up to and including its last slash. m <= 0 returns
        // before either field is set.
        int m = book.parseUrl.lastIndexOf("/");
        if (m <= 0) {
            return;
        }

        String phoneUrl = book.parseUrl.substring(0, m + 1);
        book.catalogPhoneUrl = phoneUrl;

        String urlBk = book.parseUrl.substring(0, m);
        // The text after the last underscore is the id, or the whole directory part if there is no
        // underscore. Every "book" in the phone URL is replaced by the id minus its last three
        // characters, or by "0" for shorter ids. For example, "/book_12345/x" gives "/book_12345/"
        // and "/12_12345/".
        int n = urlBk.lastIndexOf("_");
        if (book.catalogPhoneUrl.contains("book") && n + 1 < urlBk.length()) {
            urlBk = urlBk.substring(n + 1);
            if (urlBk.length() > 3) {
                String name = urlBk.substring(0, urlBk.length() - 3);
                book.catalogUrl = resolveUrl(book.catalogPhoneUrl.replace("book", name));
            } else {
                book.catalogUrl = resolveUrl(book.catalogPhoneUrl.replace("book", "0"));
            }
        }

        Log.e("ParseCatalog_Shumilou", "convertCatalogWebUrl dsturl = " + book.catalogUrl +
                " phoneUrl = " + book.catalogPhoneUrl);
    }
}
