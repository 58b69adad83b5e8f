/*
 * Derives the catalog URLs from the parsed page's directory and leaves parsing to
 * BaseCatalogParser.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

/**
 * m.xyangguiweihuo.com
 *
 */

public class XyangguiUrlParser extends BaseCatalogParser {

    /**
     * m.xyangguiweihuo.com解析WebUrl
     */
    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook != null && !StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {
            int index = webBook.parseUrl.lastIndexOf("/");
            if (index > 0) {
                webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1);

                String rplstr = webBook.catalogPhoneUrl.replace("_", "/");
                webBook.catalogUrl = resolveUrl(rplstr);
                Log.e("ParseCatalog_Xyanggui", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
            }
        }
    }

}
