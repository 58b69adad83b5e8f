/*
 * Builds the catalog address by replacing the 'wapbook-' marker with '0_' in the parse URL cut at
 * its last dash, and overrides chapter URL joining for links that end in '.html'.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

public class WapbookDashUrlConverter extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook == null || StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {//防空操作
            return;
        }
        Log.e("ParseCatalog__022003", "book.parseUrl = " + webBook.parseUrl);
        int index = webBook.parseUrl.lastIndexOf("-");
        if (index > 0) {
            webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1); //取到最后一个"-"
            String temp = webBook.parseUrl.substring(0, index);
            // Example: '/wapbook-123-5.html' is cut to '/wapbook-123', giving phone address
            // '/wapbook-123-' and catalog '/0_123'.
            if (temp.contains("wapbook-")){
                webBook.catalogUrl = resolveUrl(temp.replace("wapbook-", "0_"));
            }
            Log.e("ParseCatalog__022003", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
        }
    }

    @Override
    protected String joinUrl(String book, String chapter) {
        // '45.html' under '/0_123/' becomes '/0_123/45': every '.html' is removed and the chapter
        // is appended directly; other links fall back to the inherited joinUrl.
        if (chapter.endsWith(".html")) {
            chapter = chapter.replace(".html", "");
            return book + chapter;
        }
        return super.joinUrl(book, chapter);
    }
}
