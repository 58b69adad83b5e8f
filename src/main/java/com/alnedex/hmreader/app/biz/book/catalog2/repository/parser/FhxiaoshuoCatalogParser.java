/*
 * Builds a book's catalog addresses for a site whose mobile path uses "wapread", and extracts the
 * chapter list from the catalog page. convertCatalogUrl writes catalogPhoneUrl, and writes
 * catalogUrl only when that marker is present. parseCatalog walks from body to the webhtml
 * element, then through its box_con blocks to a list element, and passes that element to the
 * inherited parseChapterList with needFilter true.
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

public class FhxiaoshuoCatalogParser extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook book) {
        if (book == null || StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
            return;
        }
        // catalogPhoneUrl keeps the parse URL through its last slash. A URL without a usable slash
        // returns before any field changes.
        int index = book.parseUrl.lastIndexOf("/");
        if (index <= 0) {
            return;
        }

        int start = 0;
        int end = index + 1;
        book.catalogPhoneUrl = book.parseUrl.substring(start, end);//手机版目录地址
        // Every "wapread" is replaced by "read", so a phone URL ending "/wapread/123/" gives a
        // catalog URL resolved from one ending "/read/123/". Without the marker, catalogUrl keeps
        // whatever value it already had.
        if (book.catalogPhoneUrl.contains("wapread")) {
            book.catalogUrl = resolveUrl(book.catalogPhoneUrl.replace("wapread", "read"));
        }
        Log.e("ParseCatalog_Fhxiaoshuo","convertCatalogWebUrl dsturl = " + book.catalogUrl +
                " phoneUrl = " + book.catalogPhoneUrl);
    }

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String baseUrl, String dst) {
        // Null comes back only for blank input or an XPath syntax error. A page lacking webhtml or
        // box_con yields an empty catalog.
        if (StringUtil.isEmptyOrWhiteBlack(catalogUrl) || StringUtil.isEmptyOrWhiteBlack(dst)) {
            return null;
        }
        dst = HtmlUtils.processHtml(dst);
        JXDocument doc = new JXDocument(dst);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = catalogUrl;
        webCatalog.catalog = new ArrayList<>();
        try {
            List<Object> bodyNodes = doc.sel("/body");//sel语法：/含义是从根节点选取
            if (bodyNodes.size() > 0) {
                Object bodyObj = bodyNodes.get(0);
                if (bodyObj instanceof Element) {
                    Element body = (Element) bodyObj;
                    Element html = body.getElementById("webhtml");
                    if (html != null) {
                        Elements divs = html.getElementsByClass("box_con");
                        if (divs == null || divs.size() < 1) {
                            return webCatalog;
                        }
                        // The first box_con block that holds a list element is the only one
                        // parsed, and it is passed with needFilter true, unlike the F96 parser.
                        for (int i = 0; i < divs.size(); i++) {
                            Element div = divs.get(i);
                            if (div == null) {
                                continue;
                            }
                            Element chapterList = div.getElementById("list");
                            if (chapterList != null) {
                                parseChapterList(chapterList, webCatalog, baseUrl, true);
                                break;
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
