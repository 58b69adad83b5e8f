/*
 * Maps a parse URL to a catalog page by cutting it at the last slash and rewriting the 'book_'
 * marker into a 'shu/' path with an '.html' suffix; the cut prefix with its slash becomes the
 * phone address.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

public class BookShuUrlConverter extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook == null || StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {//防空操作
            return;
        }
        int index = webBook.parseUrl.lastIndexOf("/");
        if (index > 0) {
            webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1); //取到最后一个"/"
            String temp = webBook.parseUrl.substring(0, index);
            if (temp.contains("book_")){
                // Example: '/book_123/' gives temp '/book_123' and catalog '/shu/123.html';
                // replace rewrites every 'book_' in temp.
                webBook.catalogUrl = resolveUrl(temp.replace("book_", "shu/") + ".html");
            }
            Log.e("ParseCatalog__630book", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
        }
    }
}
