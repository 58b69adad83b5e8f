/*
 * Builds a www catalog address from a mobile book URL without calling resolveUrl, and parses the
 * first opf element's table rows with the inherited row parser. The rows are read only when that
 * element contains a tbody, but parseRows then scans every tr under the opf element itself.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import cn.wanghaomiao.xpath.exception.XpathSyntaxErrorException;
import cn.wanghaomiao.xpath.model.JXDocument;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebCatalog;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Description: 目录解析 Ddshu
 */

public class DdshuParser extends BaseCatalogParser {
    @Override
    public void convertCatalogUrl(WebBook book) {
        if (null != book) {
            if (!StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
                // E.g. parseUrl "s/sj/p/4567_8.html" gives catalogPhoneUrl "s/sj/p/" and dstUrl
                // "s/sj/p/4567". Its last segment "4567" gives "s/sj/p/html3/4567/opf.html", and
                // every "sj" then becomes "www": "s/www/p/html3/4567/opf.html". Without a '_'
                // after position 0, dstUrl is null and only catalogPhoneUrl is set.
                int index = book.parseUrl.lastIndexOf("/");
                if (index > 0) {
                    book.catalogPhoneUrl = book.parseUrl.substring(0, index + 1);
                    String dstUrl = book.parseUrl.lastIndexOf("_") > 0 ? book.parseUrl.substring(0, book.parseUrl.lastIndexOf("_")) : null;
                    if (!StringUtil.isEmptyOrWhiteBlack(dstUrl)) {
                        int lastIndex = dstUrl.lastIndexOf("/");
                        if (lastIndex > 0) {
                            String lastUrl = dstUrl.substring(lastIndex + 1);
                            dstUrl = book.catalogPhoneUrl + "html3/" + lastUrl + "/opf.html";
                            book.catalogUrl = dstUrl.replace("sj", "www");
                            Log.e("ParseCatalog_Ddshu", "convertCatalogWebUrl dsturl = " + book.catalogUrl + " phoneUrl = " + book.catalogPhoneUrl);
                        }
                    }
                }
            }
        }
    }

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String phoneUrl, String catalogHtml) {
        if (StringUtil.isEmptyOrWhiteBlack(catalogUrl) || StringUtil.isEmptyOrWhiteBlack(catalogHtml)) {
            return null;
        }

        catalogHtml = HtmlUtils.processHtml(catalogHtml);
        JXDocument doc = new JXDocument(catalogHtml);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = catalogUrl;
        webCatalog.catalog = new ArrayList<>();
        try {
            List<Object> contentList = doc.sel("/body");
            if (contentList.size() > 0) {
                Object content = contentList.get(0);
                if (content instanceof Element) {
                    //一级解析
                    Elements tables = ((Element) content).getElementsByClass("opf");
                    if (tables != null && tables.size() > 0) {
                        Element table = tables.get(0);
                        if (null != table) {
                            // A missing tbody leaves the catalog empty instead of parsing rows.
                            Elements tbodys = table.getElementsByTag("tbody");
                            if (null != tbodys && tbodys.size() > 0) {
                                parseRows(table, webCatalog, phoneUrl);
                            }
                        }
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            e.printStackTrace();
            return null;
        }
        return webCatalog;
    }

}
