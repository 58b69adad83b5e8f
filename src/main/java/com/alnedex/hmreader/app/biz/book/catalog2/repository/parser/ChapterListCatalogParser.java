/*
 * Builds a WebCatalog from a catalog page by normalising the HTML with HtmlUtils.processHtml,
 * selecting the body through a JXDocument XPath query, and walking down to the first element of
 * class chapterlist. That element goes to the inherited parseChapterList, which fills
 * catalog.catalog. Blank input or an XPath syntax error gives null. A page without the expected
 * structure still gives a catalog, with its URL set and an empty chapter list.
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

public class ChapterListCatalogParser extends BaseCatalogParser {

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String parseUrl, String html) {
        if (StringUtil.isEmptyOrWhiteBlack(catalogUrl) || StringUtil.isEmptyOrWhiteBlack(html)) {
            return null;
        }
        html = HtmlUtils.processHtml(html);
        JXDocument document = new JXDocument(html);
        WebCatalog catalog = new WebCatalog();
        catalog.catalogUrl = catalogUrl;
        catalog.catalog = new ArrayList<>();
        try {
            List<Object> nodes = document.sel("/body");
            if(nodes.size() > 0) {
                Object node0 = nodes.get(0);
                if (node0 instanceof Element) {
                    // The lookups are nested: header first, then container under it, then main
                    // under that. getElementById searches the descendants of the element it is
                    // called on, so each element must sit inside the previous one.
                    Element headerDiv = ((Element) node0).getElementById("header");
                    if(headerDiv!=null){
                        Element containerDiv = headerDiv.getElementById("container");
                        if(containerDiv!=null){
                            Element mainDiv = containerDiv.getElementById("main");
                            if(mainDiv!=null){
                                Elements children = mainDiv.getElementsByClass("chapterlist");
                                if (children != null && children.size() > 0) {
                                    // Only the first chapterlist element is parsed, even if the
                                    // page holds several.
                                    Element list = children.get(0);
                                    parseChapterList(list, catalog, parseUrl, false);
                                }
                            }
                        }
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            e.printStackTrace();
            return null;
        }
        return catalog;
    }

}
