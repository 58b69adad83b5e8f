/*
 * Parses one site's catalog page into a WebCatalog. After the HTML is cleaned, it walks from body
 * to the first <center>, then to the descendant with id Content, then to id BookText inside it,
 * and hands the first <dl> there to the inherited parseChapterList without volume conversion.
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

/**
 * m.aishula.com
 *
 */

public class AishulaCatalogParser extends BaseCatalogParser {

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String catalogPhoneUrl, String htmlSource) {
        // A blank URL or page gives null rather than an empty catalog.
        if (StringUtil.isEmptyOrWhiteBlack(catalogUrl) || StringUtil.isEmptyOrWhiteBlack(htmlSource)) {
            return null;
        }
        htmlSource = HtmlUtils.processHtml(htmlSource);

        JXDocument jxDocument = new JXDocument(htmlSource);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = catalogUrl;
        webCatalog.catalog = new ArrayList<>();

        try {

            // If any step of the path is absent, the walk stops quietly and the catalog comes back
            // with an empty chapter list. Only an XPath syntax error yields null.
            List<Object> objList = jxDocument.sel("/body");
            if (objList.size() > 0) {
                Object obj = objList.get(0);
                if (obj instanceof Element) {
                    Elements elements = ((Element) obj).getElementsByTag("center");
                    if (elements != null && elements.size() > 0) {
                        Element element = elements.get(0);
                        if (element != null) {
                            Element element1 = element.getElementById("Content");
                            // BookText is searched for only inside Content, so a BookText element
                            // elsewhere in the page is ignored.
                            Element element2 = element1 != null ? element1.getElementById("BookText") : null;
                            if (element2 != null) {
                                Elements elements1 = element2.getElementsByTag("dl");
                                if (elements1 != null && elements1.size() > 0) {
                                    Element element3 = elements1.get(0);
                                    parseChapterList(element3, webCatalog, catalogPhoneUrl, false);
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
        return webCatalog;
    }

}
