/*
 * Parses a catalog page and hands the first element of class 'mulu_list' to the inherited
 * parseChapterList, locating it through body, the element with id 'content' and its first
 * 'content-box' class match. Content is cleaned by HtmlUtils.processHtml and wrapped in a
 * JXDocument so that '/body' can be selected by XPath; the rest uses jsoup lookups, each of which
 * takes only the first match.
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

public class MuluListCatalogParser extends BaseCatalogParser {
    
    @Override
    public WebCatalog parseCatalog(String originalUrl, String parseRule, String content) {
        // Blank URL or content returns null before any parsing.
        if (StringUtil.isEmptyOrWhiteBlack(originalUrl) || StringUtil.isEmptyOrWhiteBlack(content)) {
            return null;
        }
        String prettyContent = HtmlUtils.processHtml(content);
        JXDocument document = new JXDocument(prettyContent);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = originalUrl;
        // Empty list first, so a page missing any container in the chain returns a catalog with no
        // chapters.
        webCatalog.catalog = new ArrayList<>();
        try {
            List<Object> objectList = document.sel("/body");
            if (objectList.size() > 0) {
                Object obj = objectList.get(0);
                if (obj instanceof Element) {
                    Element body = (Element) obj;
                    Element content1 = body.getElementById("content");
                    if (content1 != null) {
                        // getElementsByClass also matches content1 itself if it carries the class,
                        // and the first match in document order is used.
                        Elements contentBoxList = content1.getElementsByClass("content-box");
                        if (contentBoxList != null && contentBoxList.size() > 0) {
                            Element contentBox = contentBoxList.get(0);
                            if (contentBox != null) {
                                Elements muluList = contentBox.getElementsByClass("mulu_list");
                                if (muluList != null && muluList.size() > 0) {
                                    Element muluListEle = muluList.get(0);
                                    parseChapterList(muluListEle, webCatalog, parseRule, false);
                                }
                            }

                        }
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            // Returns null on XPath syntax error, dropping the partial catalog.
            e.printStackTrace();
            return null;
        }

        return webCatalog;
    }
}
