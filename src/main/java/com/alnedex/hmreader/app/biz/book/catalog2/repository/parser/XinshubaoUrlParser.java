/*
 * Derives both catalog URLs from the parsed page's directory and leaves chapter parsing to
 * BaseCatalogParser.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

/**
 * k.xinshubao.net
 *
 */

public class XinshubaoUrlParser extends BaseCatalogParser {

    /**
     * k.xinshubao.net解析WebUrl
     */
    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook != null && !StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {
            int index = webBook.parseUrl.lastIndexOf("/");
            if (index > 0) {
                webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1);
                webBook.catalogUrl = webBook.catalogPhoneUrl.replace("https://k", "http://www");
                Log.e("ParseCatalog_Xinshubao", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
            }
        }
    }
}
