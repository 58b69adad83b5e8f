/*
 * Overrides only URL conversion and leaves catalog parsing to BaseCatalogParser.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

/**
 * m.shuyuewu.co、m.biquge.biz：用parseUrl的上两级路径拼出“书目录_文件目录”形式的目录地址
 *
 */

public class ShuyuewuUrlParser extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook webBook) {

        if (webBook != null && !StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {

            int index = webBook.parseUrl.lastIndexOf("/");
            if (index > 0) {
                webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1);

                String dsturl = webBook.parseUrl.substring(0, index);

                index = dsturl.lastIndexOf("/");
                if (index > 0 && index + 1 < dsturl.length()) {
                    String fn = dsturl.substring(index + 1);
                    dsturl = dsturl.substring(0, index);
                    index = dsturl.lastIndexOf("/");
                    if (index > 0 && index + 1 < dsturl.length()) {
                        String bn = dsturl.substring(index + 1);
                        dsturl = dsturl.substring(0, index + 1);

                        String catalogUrl = dsturl + bn + "_" + fn;

                        catalogUrl = resolveUrl(catalogUrl);
                        webBook.catalogUrl = catalogUrl;
                    }
                }
                Log.e("ParseCatalog_Shuyuewu", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
            }
        }
    }

}
