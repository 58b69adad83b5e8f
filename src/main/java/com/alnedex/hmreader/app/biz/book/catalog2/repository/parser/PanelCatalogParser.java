/*
 * Extends the inherited URL conversion by appending "list.html" to the catalog URL, and extracts
 * chapters from a panel-style catalog page. parseCatalog scans "container body-content" blocks in
 * document order. It passes the first "panel-body panel-chapterlist" element it finds to the
 * inherited parseChapterList with needFilter false, then stops.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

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

public class PanelCatalogParser extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook book) {
        // The suffix is appended only when catalogUrl is non-empty after the inherited conversion,
        // so an empty value never becomes a bare "list.html".
        super.convertCatalogUrl(book);
        if (StringUtil.isNotEmpty(book.catalogUrl)) {
            book.catalogUrl = book.catalogUrl.concat("list.html");
        }
    }

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String baseUrl, String dst) {
        // Null comes back for blank input or an XPath syntax error. Otherwise the result is a
        // WebCatalog whose list stays empty when no panel is found.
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

                    Elements divs = body.getElementsByClass("container body-content");
                    if (divs == null || divs.size() < 1) {
                        return webCatalog;
                    }
                    // Blocks without a panel are skipped. The first block that has one ends the
                    // loop, and only its first panel is parsed.
                    for (int i = 0; i < divs.size(); i++) {
                        Element div = divs.get(i);
                        if (div == null) {
                            continue;
                        }
                        Elements panels = div.getElementsByClass("panel-body panel-chapterlist");
                        if (panels != null && panels.size() > 0) {
                            parseChapterList(panels.get(0), webCatalog, baseUrl, false);
                            break;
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
