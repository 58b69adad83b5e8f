/*
 * Maps a chapter-style mobile URL to a list page and parses that page's first table_01 element row
 * by row. It uses the inherited parseRows and parseChapterItems, so the base class's start
 * detection and URL joining apply.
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
 * Description: 目录解析 Cyuedu
 */

public class CyueduParser extends BaseCatalogParser {
    @Override
    public void convertCatalogUrl(WebBook book) {
        if (null != book) {
            if (!StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
                // E.g. parseUrl "p/chapter/99/5.html" gives catalogPhoneUrl "p/chapter/99/". Every
                // "chapter" then becomes "list", giving "p/list/99.html", which is passed to
                // resolveUrl. Without a '/' after position 0, book is left untouched.
                int index = book.parseUrl.lastIndexOf("/");
                if (index > 0) {
                    book.catalogPhoneUrl = book.parseUrl.substring(0, index + 1);
                    String dstUrl = book.parseUrl.substring(0, index);
                    book.catalogUrl = resolveUrl(dstUrl.replace("chapter", "list").concat(".html"));
                    Log.e("ParseCatalog_Cyuedu", "convertCatalogWebUrl dsturl = " + book.catalogUrl + " phoneUrl = " + book.catalogPhoneUrl);
                }
            }
        }
    }

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String phoneUrl, String catalogHtml) {
        // Returns null in the same cases as the base class. Only the first table_01 is read, and a
        // page without one yields an empty catalog.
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
                    Elements tables = ((Element) content).getElementsByClass("table_01");
                    if (tables != null && tables.size() > 0) {
                        Element table = tables.get(0);
                        parseRows(table, webCatalog, phoneUrl);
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
