/*
 * Reads a catalog page's HTML and collects its chapter list from the first 'dl' inside the first
 * element of class 'list' under the element with id 'main'. The HTML is normalised by
 * HtmlUtils.processHtml and parsed into a JXDocument, and the body is found by XPath before jsoup
 * lookups narrow it down; the chosen element goes to the inherited parseChapterList along with the
 * WebCatalog and parse rule.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import cn.wanghaomiao.xpath.exception.XpathSyntaxErrorException;
import cn.wanghaomiao.xpath.model.JXDocument;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebCatalog;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainListCatalogParser extends BaseCatalogParser {

    @Override
    public WebCatalog parseCatalog(String originalUrl, String parseRule, String content) {
        // Blank URL or content yields null rather than an empty catalog.
        if (StringUtil.isEmptyOrWhiteBlack(originalUrl) || StringUtil.isEmptyOrWhiteBlack(content)) {
            return null;
        }
        String prettyContent = HtmlUtils.processHtml(content);
        JXDocument document = new JXDocument(prettyContent);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = originalUrl;
        // Created before parsing so that, when any container in the chain is missing, the returned
        // catalog holds an empty list rather than null.
        webCatalog.catalog = new ArrayList<>();
        try {
            List<Object> objectList = document.sel("/body");
            if (objectList.size() > 0) {
                Object obj = objectList.get(0);
                if (obj instanceof Element) {
                    Element body = (Element) obj;
                    Element elementMain = body.getElementById("main");
                    if (elementMain != null) {
                        Elements listEles = elementMain.getElementsByClass("list");
                        if (listEles != null && listEles.size() > 0) {
                            Element listEle = listEles.get(0);
                            Elements dlEles = listEle.getElementsByTag("dl");
                            if (dlEles != null && dlEles.size() > 0) {
                                Element dlEle = dlEles.get(0);
                                parseChapterList(dlEle, webCatalog, parseRule, false);
                            }
                        }
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            // A malformed XPath discards the partly built catalog and returns null.
            e.printStackTrace();
            return null;
        }

        return webCatalog;
    }
}
