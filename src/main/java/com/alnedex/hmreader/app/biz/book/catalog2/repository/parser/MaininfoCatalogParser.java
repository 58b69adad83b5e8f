/*
 * Extracts the chapter list from a catalog page by following body, then the element with id
 * 'maininfo', then id 'readerlist', then its first 'ul', which goes to the inherited
 * parseChapterList with the WebCatalog and parse rule. Input HTML is cleaned with
 * HtmlUtils.processHtml and the body is selected via XPath before jsoup navigation.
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

public class MaininfoCatalogParser extends BaseCatalogParser {

    @Override
    public WebCatalog parseCatalog(String originalUrl, String parseRule, String content) {
        // Returns null for blank URL or content; past this point a WebCatalog tagged with
        // originalUrl is returned unless the XPath selection throws.
        if (StringUtil.isEmptyOrWhiteBlack(originalUrl) || StringUtil.isEmptyOrWhiteBlack(content)) {
            return null;
        }
        String prettyContent = HtmlUtils.processHtml(content);
        JXDocument document = new JXDocument(prettyContent);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = originalUrl;
        // Empty list set up front, so a page lacking any of the expected ids yields a catalog with
        // no chapters.
        webCatalog.catalog = new ArrayList<>();
        try {
            List<Object> objectList = document.sel("/body");
            if (objectList.size() > 0) {
                Object obj = objectList.get(0);
                if (obj instanceof Element) {
                    Element body = (Element) obj;
                    Element maininfo = body.getElementById("maininfo");
                    if (maininfo != null) {
                        // getElementById searches within maininfo, so a 'readerlist' elsewhere in
                        // the page is not used.
                        Element readerlist = maininfo.getElementById("readerlist");
                        if (readerlist != null) {
                            Elements ul = readerlist.getElementsByTag("ul");
                            if (ul != null && ul.size() > 0) {
                                Element ulEle = ul.get(0);
                                parseChapterList(ulEle, webCatalog, parseRule, false);
                            }
                        }
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            // On XPath syntax failure the method returns null instead of the partly filled
            // catalog.
            e.printStackTrace();
            return null;
        }

        return webCatalog;
    }
}
