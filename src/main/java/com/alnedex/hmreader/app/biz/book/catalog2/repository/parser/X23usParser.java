/*
 * Handles a group of hosts that share one parser. URL conversion is customised for one host and
 * handed to BaseCatalogParser for the rest, and catalog parsing reads the table under the element
 * with id at.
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
 * m.x23us.com
 *
 */

public class X23usParser extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook != null && !StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {
            if (webBook.parseUrl.contains("m.11kt.cn")) {

                int index = webBook.parseUrl.lastIndexOf("/");
                if (index > 0) {
                    webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1);
                    webBook.catalogUrl = resolveUrl(webBook.catalogPhoneUrl + "index.html");
                    Log.e("ParseCatalog_X23us", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
                }
            } else {
                super.convertCatalogUrl(webBook);
            }
        }
    }

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String catalogPhoneUrl, String htmlSource) {
        if (StringUtil.isEmptyOrWhiteBlack(catalogUrl) || StringUtil.isEmptyOrWhiteBlack(htmlSource)) {
            return null;
        }
        htmlSource = HtmlUtils.processHtml(htmlSource);

        JXDocument jxDocument = new JXDocument(htmlSource);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = catalogUrl;
        webCatalog.catalog = new ArrayList<>();

        try {

            List<Object> objList = jxDocument.sel("/body");
            if (objList.size() > 0) {
                Object obj = objList.get(0);
                if (obj instanceof Element) {

                    // The first <tbody> inside the element with id at goes to parseRowsByTag with
                    // "tr" as the row tag. A missing element or table leaves the catalog empty.
                    Element element = ((Element) obj).getElementById("at");
                    if (element != null) {
                        Elements elements = element.getElementsByTag("tbody");
                        if (elements != null && elements.size() > 0) {
                            Element tbody = elements.get(0);
                            parseRowsByTag(tbody, webCatalog, catalogPhoneUrl, "tr");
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
