/*
 * Converts parse URLs containing a 'wu<id>' segment into a 'book/<prefix>/<id>/index.html' catalog
 * address and rewrites '.html' chapter links to '.htm'. Both URL outputs are stored on the
 * WebBook; joinUrl is the hook used when chapter links are combined with the book address.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

public class WuUrlConverter extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook == null || StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {//防空操作
            return;
        }
        int index = webBook.parseUrl.lastIndexOf("/");
        if (index > 0) {
            webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1); //取到最后一个"/"
            String temp = webBook.parseUrl.substring(0, index);
            // The id starts right after the last 'wu'; subStart keeps those two letters so the
            // replace below can swap them out.
            int rindex = temp.lastIndexOf("wu");//取到最后一个"wu"
            String subStart = temp.substring(0, rindex + 2);
            String subEnd = "";
            if (subStart.contains("wu") && rindex + 2 < temp.length()) {
                subEnd = temp.substring(rindex + 2);
                // Example: '/wu12345/' gives subStart '/wu', subEnd '12345' and prefix '12', so
                // the result is '/book/12/12345/index.html'; '/wu123/' gives
                // '/book/0/123/index.html'.
                if (subEnd.length() > 3) {
                    String subEnd2 = subEnd.substring(0, subEnd.length() - 3);
                    String dstUrl = subStart.replace("wu", "book/" + subEnd2 + "/" + subEnd) + "/index.html";
                    webBook.catalogUrl = resolveUrl(dstUrl);
                } else {
                    String dstUrl = subStart.replace("wu", "book/0/" + subEnd) + "/index.html";
                    webBook.catalogUrl = resolveUrl(dstUrl);
                }
            }
            Log.e("ParseCatalog_Ymoxuan", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook
                    .catalogPhoneUrl);
        }
    }

    @Override
    protected String joinUrl(String book, String chapter) {
        // '45.html' becomes '45.htm' appended directly to book; replace changes every '.html' in
        // the link.
        if (chapter.endsWith(".html")) {
            chapter = chapter.replace(".html", ".htm");
            return book + chapter;
        }
        return super.joinUrl(book, chapter);
    }
}
