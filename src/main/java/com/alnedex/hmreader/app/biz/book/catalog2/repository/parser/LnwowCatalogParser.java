/*
 * Maps a book's dash-separated mobile URL to a desktop catalog index page, and parses chapters
 * from the page's chapter list block. convertCatalogUrl sets catalogPhoneUrl, and sets catalogUrl
 * only for "wapbook" URLs. parseCatalog passes the first matching block to the inherited
 * parseChapterList with needFilter true. joinUrl is overridden so links ending ".html" lose that
 * suffix.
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
 * Function: 目录解析实现类
 */
public class LnwowCatalogParser extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook book) {
        if (book == null || StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
            return;
        }
        // The split is on dashes rather than slashes. A parseUrl ending "/wapbook-12345-7.html"
        // gives a catalogPhoneUrl ending "/wapbook-12345-" and t ending "/wapbook-12345". From t
        // come bookUrl, ending "/wapbook", and bookId "12345".
        int index = book.parseUrl.lastIndexOf("-");
        if (index <= 0) {
            return;
        }

        int start = 0;
        int end = index +1;

        book.catalogPhoneUrl = book.parseUrl.substring(start, end);//手机版目录地址
        String t = book.parseUrl.substring(start, end -1);
        end = t.lastIndexOf("-");
        if (end > 0) {
            String bookUrl = t.substring(start, end);
            if (bookUrl.contains("wapbook")) {
                if (end + 1 < t.length()) {
                    String bookId = t.substring(end + 1);
                    // The id "12345" puts "html/book/12/12345/index.html" in place of "wapbook". A
                    // short id such as "42" uses bucket 0 and gives "html/book/0/42/index.html".
                    if (bookId.length() > 3) {
                        String u = "html/book/" + bookId.substring(0, bookId.length()-3) +
                                "/" + bookId + "/index.html";
                        book.catalogUrl = resolveUrl(bookUrl.replace("wapbook", u));
                    } else {
                        String u = "html/book/" + "0/" + bookId + "/index.html";
                        book.catalogUrl = resolveUrl(bookUrl.replace("wapbook", u));
                    }
                }
            }
            // Nothing is logged when t has no usable dash.
            Log.e("ParseCatalog_Lnwow","convertCatalogWebUrl dsturl = " + book.catalogUrl +
                    " phoneUrl = " + book.catalogPhoneUrl);
        }
    }

    @Override
    public WebCatalog parseCatalog(String catalogPhoneUrl, String baseUrl, String dst) {
        // Null comes back for blank input or an XPath syntax error. A page without a "chapterlist
        // clearfix" element gives an empty catalog.
        if (StringUtil.isEmptyOrWhiteBlack(catalogPhoneUrl) || StringUtil.isEmptyOrWhiteBlack(dst)) {
            return null;
        }
        dst = HtmlUtils.processHtml(dst);
        JXDocument doc = new JXDocument(dst);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = catalogPhoneUrl;
        webCatalog.catalog = new ArrayList<>();
        try {
            List<Object> bodyNodes = doc.sel("/body");//sel语法：/含义是从根节点选取
            if (bodyNodes.size() > 0) {
                Object bodyObj = bodyNodes.get(0);
                if (bodyObj instanceof Element) {
                    Element body = (Element) bodyObj;
                    Elements divs = body.getElementsByClass("chapterlist clearfix");
                    if (divs == null || divs.size() < 1) {
                        return webCatalog;
                    }
                    parseChapterList(divs.get(0), webCatalog, baseUrl, true);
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
        // Every ".html" occurrence is removed and the remainder is appended straight to baseUrl. A
        // base ending "/" with "123.html" gives ".../123". Other URLs go to the inherited join.
        if(url.endsWith(".html")) {
            return baseUrl + url.replace(".html", "");
        } else {
            return super.joinUrl(baseUrl, url);
        }
    }
}
