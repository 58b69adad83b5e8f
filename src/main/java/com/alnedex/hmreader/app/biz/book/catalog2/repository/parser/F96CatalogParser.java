/*
 * Derives a book's catalog addresses from its parse URL and reads the chapter list from one site's
 * catalog page layout. convertCatalogUrl fills catalogPhoneUrl and catalogUrl on the WebBook.
 * parseCatalog takes fetched HTML, finds the chapter list container and hands it to the inherited
 * parseChapterList, which fills the WebCatalog's list.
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
public class F96CatalogParser extends BaseCatalogParser{

    @Override
    public void convertCatalogUrl(WebBook book) {
        if (book == null || StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
            return;
        }
        // Everything up to and including the last slash is kept. For a parseUrl ending
        // "/123/456.html", catalogPhoneUrl ends "/123/" and catalogUrl ends "/123/all.html". A URL
        // with no slash, or with its only slash at position 0, leaves both fields untouched.
        int index = book.parseUrl.lastIndexOf("/");
        if (index <= 0) {
            return;
        }

        int start = 0;
        int end = index + 1;
        book.catalogPhoneUrl = book.parseUrl.substring(start, end);//手机版目录地址
        // Unlike several sibling parsers, this value is stored without passing through resolveUrl.
        book.catalogUrl = book.catalogPhoneUrl.concat("all.html");
        Log.e("ParseCatalog_F96","convertCatalogWebUrl dsturl = " + book.catalogUrl +
                " phoneUrl = " + book.catalogPhoneUrl);
    }

    @Override
    public WebCatalog parseCatalog(String catalogPhoneUrl, String baseUrl, String dst) {
        // Blank input yields null. Past this check the method returns a WebCatalog, possibly with
        // an empty list, unless the XPath selection throws.
        if (StringUtil.isEmptyOrWhiteBlack(catalogPhoneUrl) || StringUtil.isEmptyOrWhiteBlack(dst)) {
            return null;
        }
        dst = HtmlUtils.processHtml(dst);
        JXDocument doc = new JXDocument(dst);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = catalogPhoneUrl;
        webCatalog.catalog = new ArrayList<>();
        try{
            List<Object> bodyNodes = doc.sel("/body");//sel语法：/含义是从根节点选取
            if (bodyNodes.size() > 0) {
                Object bodyObj = bodyNodes.get(0);
                if (bodyObj instanceof Element) {
                    Element body = (Element) bodyObj;
                    Elements divs = body.getElementsByClass("recommend");
                    if (divs == null || divs.size() < 1) {
                        return webCatalog;
                    }
                    // Only the first "recommend" block that contains a chapterlist element is
                    // parsed, with needFilter false. Later blocks are ignored.
                    for (int i = 0; i < divs.size(); i++) {
                        Element div = divs.get(i);
                        if (div == null) {
                            continue;
                        }
                        Element chapterList = div.getElementById("chapterlist");
                        if (chapterList != null) {
                            parseChapterList(chapterList, webCatalog, baseUrl, false);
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
