/*
 * Builds a WebBook's catalog and phone addresses from a parse URL whose last two dash-separated
 * parts carry a book id, writing both onto the WebBook.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

public class Biquge5200UrlConverter extends BaseCatalogParser {
    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook == null || StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {//防空操作
            return;
        }
        // The phone address keeps everything up to and including the last dash; the id is the text
        // between that dash and the one before it.
        int index = webBook.parseUrl.lastIndexOf("-");
        if (index > 0) {
            webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1); //取到最后一个"-"
            String temp = webBook.parseUrl.substring(0, index);
            int rindex = temp.lastIndexOf("-");//取到最后一个"-"
            String subStart = "";
            String subEnd = "";
            if (rindex > 0) {
                subStart = temp.substring(0, rindex);
                // Example: '/wapbook-12345-2' gives subStart '/wapbook' and subEnd '12345', so the
                // result is '/12_12345/'. Ids of three characters or fewer leave catalogUrl
                // unchanged here.
                if (subStart.contains("wapbook") && rindex + 1 < temp.length()) {
                    subEnd = temp.substring(rindex + 1);
                    if (subEnd.length() > 3) {
                        String subEnd2 = subEnd.substring(0, subEnd.length() - 3);
                        String dstUrl = subStart.replace("wapbook", subEnd2 + "_" + subEnd + "/");
                        webBook.catalogUrl = resolveUrl(dstUrl);
                    }
                }
                // Logged only when a second dash was found.
                Log.e("ParseCatalog_Biquge5200", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
            }
        }
    }
}
