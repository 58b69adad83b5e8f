/*
 * Converts hyphenated wapbook URLs to read-page addresses and parses catalogs laid out as ul
 * lists. Each ul under the first chapter element is one call to the inherited parseChapterItems,
 * whose child elements' first children give the chapter names and links. The links have their
 * .html suffix removed.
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
 * Description: 目录解析 Dulaidw
 */

public class DulaidwParser extends BaseCatalogParser {
    @Override
    public void convertCatalogUrl(WebBook book) {
        // book and parseUrl are not checked for null here. E.g. "h/wapbook-55-1.html" gives
        // catalogPhoneUrl "h/wapbook-55-", then "h/wapbook/55.html", then "h/read/55.html" before
        // resolveUrl. Without "wapbook", catalogUrl stays unchanged but is still logged.
        int index = book.parseUrl.lastIndexOf("-");
        if (index > 0) {
            book.catalogPhoneUrl = book.parseUrl.substring(0, index + 1);
            String bookId = book.parseUrl.substring(0, index);
            if (bookId.contains("wapbook")) {
                int lastIndex = bookId.lastIndexOf("-");
                if (lastIndex > 0 && lastIndex + 1 < bookId.length()) {
                    String lastId = bookId.substring(lastIndex + 1);
                    bookId = bookId.substring(0, lastIndex) + "/" + lastId + ".html";
                    // 生成url
                    book.catalogUrl = resolveUrl(bookId.replace("wapbook", "read"));
                }
            }

            Log.e("ParseCatalog_Dulaidw", "convertCatalogWebUrl dsturl = " + book.catalogUrl + " phoneUrl = " + book.catalogPhoneUrl);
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
                    Elements tables = ((Element) content).getElementsByClass("chapter");
                    if (tables != null && tables.size() > 0) {
                        Element table = tables.get(0);
                        // Only the first ul is parsed with the strict numbering check. Because the
                        // base start flag persists, later ul lists are kept in full once it is
                        // set.
                        parseRowsByTag(table, webCatalog, phoneUrl, "ul");
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            e.printStackTrace();
            return null;
        }
        return webCatalog;
    }

    @Override
    protected String joinUrl(String baseUrl, String url) {
        // Every ".html" is removed, e.g. "901.html" yields baseUrl + "901".
        if (url.endsWith(".html")) {
            url = url.replace(".html", "");
            return baseUrl + url;
        }
        return super.joinUrl(baseUrl, url);
    }
}
