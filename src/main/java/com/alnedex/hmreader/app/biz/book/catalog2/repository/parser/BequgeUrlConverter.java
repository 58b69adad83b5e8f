/*
 * Derives a book's catalog page address from its parse URL by moving the numeric id out of a
 * 'wapbook' path segment, and records the prefix up to the first underscore as the phone address;
 * both results are written back onto the passed WebBook.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

public class BequgeUrlConverter extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook == null || StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {//防空操作
            return;
        }
        // Uses the first underscore, so '/wapbook/12345_2_3' still yields the id segment '12345'.
        int index = webBook.parseUrl.indexOf("_");
        if (index > 0) {
            // Set before the keyword check, so the phone address is stored even when no catalog
            // address can be built.
            webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1); //取到第一个"_"
            String temp = webBook.parseUrl.substring(0, index);
            int rindex = temp.lastIndexOf("/");//取到最后一个"/"
            String subStart = temp.substring(0, rindex + 1);
            String subEnd = "";
            String siteKeyword = getSiteKeyword();
            // Example: '/wapbook/12345_2' gives subStart '/wapbook/' and subEnd '12345'; since 5 >
            // 3 the prefix '12' is kept and the result is '/12_12345/'. An id of three or fewer
            // characters such as '123' becomes '/0_123/'.
            if (subStart.contains(siteKeyword) && rindex + 1 < temp.length()) {
                subEnd = temp.substring(rindex + 1);
                String sep = "_";
                // Parse URLs containing this host put a slash between prefix and id instead of an
                // underscore, e.g. '/12/12345/'.
                if (webBook.parseUrl.contains("m.xbiquge.la")) {
                    sep = "/";
                }
                if (subEnd.length() > 3) {
                    String subEnd2 = subEnd.substring(0, subEnd.length() - 3);
                    String dstUrl = subStart.replace(siteKeyword, subEnd2 + sep + subEnd);
                    webBook.catalogUrl = resolveUrl(dstUrl);
                } else {
                    String dstUrl = subStart.replace(siteKeyword, "0" + sep + subEnd);
                    webBook.catalogUrl = resolveUrl(dstUrl);
                }
            }
            Log.e("ParseCatalog_bequge", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
        }
    }

    private String getSiteKeyword() {
        return "wapbook";
    }
}
