/*
 * Handles one site layout in both steps: convertCatalogUrl rewrites a book's parse URL into a
 * catalog address with a bucketed id path, and parseCatalog pulls chapter rows from the page's
 * first 'novel_list' element. The URL step writes catalogUrl and catalogPhoneUrl onto the WebBook;
 * the parse step returns a WebCatalog whose rows come from the inherited parseRowsByTag with 'dl'
 * as the row tag.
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

public class NovelListCatalogParser extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook == null || StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {//防空操作
            return;
        }
        // Phone address is the parse URL up to and including its last slash.
        int index = webBook.parseUrl.lastIndexOf("/");
        if (index > 0) {
            webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1); //取到最后一个"/"
            String temp = webBook.parseUrl.substring(0, index);
            int rindex = temp.lastIndexOf("/");//取到最后一个"/"
            String subStart = temp.substring(0, rindex + 1);
            String subEnd = "";
            // No keyword check here: when temp has no slash, rindex is -1, subStart is empty and
            // the whole of temp is treated as the id.
            if (rindex + 1 < temp.length()) {
                subEnd = temp.substring(rindex + 1);
                // Example: '/b/12345/' gives subStart '/b/', subEnd '12345' and prefix '12', so
                // the catalog is '/b/12/12345/'; an id like '123' becomes '/b/0/123/'.
                if (subEnd.length() > 3) {
                    String subEnd2 = subEnd.substring(0, subEnd.length() - 3);
                    String dstUrl = subStart + subEnd2 + "/" + subEnd + "/";
                    webBook.catalogUrl = resolveUrl(dstUrl);
                } else {
                    String dstUrl = subStart + "0/" + subEnd + "/";
                    webBook.catalogUrl = resolveUrl(dstUrl);
                }
            }
            Log.e("ParseCatalog__1pxs", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
        }
    }

    @Override
    public WebCatalog parseCatalog(String originalUrl, String parseRule, String content) {
        // Blank input returns null.
        if (StringUtil.isEmptyOrWhiteBlack(originalUrl) || StringUtil.isEmptyOrWhiteBlack(content)) {
            return null;
        }
        String prettyContent = HtmlUtils.processHtml(content);
        JXDocument document = new JXDocument(prettyContent);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = originalUrl;
        webCatalog.catalog = new ArrayList<>();
        try {
            List<Object> objectList = document.sel("/body");
            if (objectList.size() > 0) {
                Object obj = objectList.get(0);
                if (obj instanceof Element) {
                    Element body = (Element) obj;
                    // Searches the whole body rather than a particular container, and uses the
                    // first match only.
                    Elements novelList = body.getElementsByClass("novel_list");
                    if (novelList != null && novelList.size() > 0) {
                        Element novelListEle = novelList.get(0);
                        parseRowsByTag(novelListEle, webCatalog, parseRule, "dl");
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            // Returns null on XPath syntax error.
            e.printStackTrace();
            return null;
        }

        return webCatalog;
    }
}
