/*
 * Parses one site's catalog page. Inside the first element whose class is "container top20", it
 * takes the first "left"-class element. It then scans that element's "top20"-class elements in
 * order and passes the first "cate"-class element found to the inherited parseChapterList without
 * volume conversion.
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
 * m.wanben.me
 *
 */

public class WanbenCatalogParser extends BaseCatalogParser {

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String catalogPhoneUrl, String htmlSource) {
        // A blank URL or page, or an XPath syntax error, gives null. A page missing any step of
        // the path gives a catalog with an empty chapter list.
        if (StringUtil.isEmptyOrWhiteBlack(catalogUrl) || StringUtil.isEmptyOrWhiteBlack(htmlSource)) {
            return null;
        }
        // The class lookups run against the HTML cleaned by HtmlUtils.processHtml, not against the
        // raw page.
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
                    Elements elements = ((Element) obj).getElementsByClass("container top20");
                    if (elements != null && elements.size() > 0) {
                        Element element = elements.get(0);
                        if (element != null) {
                            Elements elements1 = element.getElementsByClass("left");
                            if (elements1 != null && elements1.size() > 0) {
                                Element element1 = elements1.get(0);
                                if (element1 != null) {
                                    elements1 = element1.getElementsByClass("top20");
                                    if (elements1 != null && elements1.size() > 0) {
                                        // There can be several top20 blocks. The loop skips those
                                        // without a cate element, and the break stops at the first
                                        // one that has one, so later cate lists are never read.
                                        for (int i = 0; i < elements1.size(); i++) {
                                            element1 = elements1.get(i);
                                            if (element1 != null) {
                                                elements = element1.getElementsByClass("cate");
                                                if (elements != null && elements.size() > 0) {
                                                    // Reusing element and elements here is harmless
                                                    // because the break right after prevents any further
                                                    // use of the outer lookups.
                                                    element = elements.get(0);
                                                    parseChapterList(element, webCatalog, catalogPhoneUrl, false);
                                                    break;
                                                }
                                            }
                                        }
                                    }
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
