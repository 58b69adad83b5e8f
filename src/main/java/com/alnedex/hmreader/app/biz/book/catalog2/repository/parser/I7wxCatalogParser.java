/*
 * Builds a book's catalog address on a fixed desktop host from the path of its mobile URL, and
 * reads chapters from the catalog page's readerlist element. convertCatalogUrl sets
 * catalogPhoneUrl and catalogUrl. parseCatalog hands the first ul under readerlist to the
 * inherited parseChapterList with needFilter false.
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

public class I7wxCatalogParser extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook book) {
        if (book == null || StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
            return;
        }
        int index = book.parseUrl.lastIndexOf("/");
        if (index <= 0) {
            return;
        }

        int start = 0;
        int end = index + 1;
        book.catalogPhoneUrl = book.parseUrl.substring(start, end);//手机版目录地址
        // The path is taken from the first "com/" onward, starting at its slash. A phone URL
        // ending "com/12_345/" yields the fixed prefix followed by "/12_345/". A URL without
        // "com/" leaves catalogUrl unchanged.
        index = book.catalogPhoneUrl.indexOf("com/");
        if (index > 0) {
            if ((index+3) < book.catalogPhoneUrl.length()) {
                String u = book.catalogPhoneUrl.substring(index + 3);
                    // This address is stored as is, without resolveUrl.
                    book.catalogUrl = "https://www.i7wx.com/book" + u;
            }
        }
        Log.e("ParseCatalog_I7wx","convertCatalogWebUrl dsturl = " + book.catalogUrl +
                " phoneUrl = " + book.catalogPhoneUrl);
    }

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String baseUrl, String dst) {
        // Null comes back only for blank input or an XPath syntax error. A page without
        // readerlist, or with no ul inside it, gives an empty catalog.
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
                    Element readerlist = body.getElementById("readerlist");
                    if (readerlist != null) {
                        Elements uls = readerlist.getElementsByTag("ul");
                        if (uls == null || uls.size() < 1) {
                            return webCatalog;
                        }
                        // getElementsByTag searches all descendants, so the ul parsed is the first
                        // one in document order.
                        parseChapterList(uls.get(0), webCatalog, baseUrl, false);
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
