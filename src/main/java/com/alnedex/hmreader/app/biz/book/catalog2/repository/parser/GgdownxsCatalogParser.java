/*
 * Maps a book's mobile URL to a desktop catalog index page bucketed by book id, and extracts
 * chapters from that page. convertCatalogUrl sets catalogPhoneUrl whenever the URL has a usable
 * slash, but sets catalogUrl only when the path holds the "books" directory. parseCatalog descends
 * through body, wrapper, container and main to the first chapterlist element, and passes it to the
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

/**
 * Function:目录解析实现类
 */
public class GgdownxsCatalogParser extends BaseCatalogParser{

    @Override
    public void convertCatalogUrl(WebBook book) {
        if (book == null || StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
            return;
        }
        int index = book.parseUrl.lastIndexOf("/");
        if (index <= 0) {
            return;
        }

        int end = index + 1;
        book.catalogPhoneUrl = book.parseUrl.substring(0, end);//手机版目录地址
        // t is the phone URL without its trailing slash, so its last segment is the book id and
        // bookUrl is everything before that segment.
        String t = book.parseUrl.substring(0, end -1);
        index = t.lastIndexOf("/");
        String bookUrl = t.substring(0, index+1);

        String target = getBookDirectory();
        if (bookUrl.contains(target)) {
            if (index + 1 <  t.length()) {
                String bookId = t.substring(index+1);
                // For ".../books/12345/7.html" the id is "12345" and "books" becomes "12/12345",
                // giving ".../12/12345/index.html". An id of three characters or fewer, such as
                // "42", gives ".../0/42/index.html".
                if (bookId.length() > 3) {
                    String u = bookUrl.replace(target, bookId.substring(0, bookId.length()-3) +
                            "/" + bookId).concat("index.html");
                    book.catalogUrl = resolveUrl(u);
                } else {
                    String u = bookUrl.replace(target, "0/" + bookId).concat("index.html");
                    book.catalogUrl = resolveUrl(u);
                }
            }
        }
        Log.e("ParseCatalog_Ggdownxs","convertCatalogWebUrl dsturl = " + book.catalogUrl +
                " phoneUrl = " + book.catalogPhoneUrl);
    }


    /**
     * Path segment that marks a book URL. convertCatalogUrl swaps it for the id bucket.
     */
    private String getBookDirectory() {
        return "books";
    }

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String baseUrl, String dst) {
        // Blank input returns null, as does an XPath syntax error. A page missing any level of the
        // wrapper, container, main path returns an empty catalog.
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
                    Element wrapper = body.getElementById("wrapper");
                    if (wrapper != null) {
                        Element container = wrapper.getElementById("container");
                        if (container != null) {
                            Element main = container.getElementById("main");
                            if (main != null) {
                                // Only the first chapterlist element under main is parsed.
                                Elements chapterlist = main.getElementsByClass("chapterlist");
                                if (chapterlist != null && chapterlist.size() > 0) {
                                    parseChapterList(chapterlist.get(0), webCatalog, baseUrl, false);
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
