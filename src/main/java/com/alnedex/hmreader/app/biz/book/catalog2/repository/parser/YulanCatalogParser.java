/*
 * Handles a site where the catalog lives at '<dir>/txtml_<id>.html' and chapters sit inside the
 * element with id 'yulan' under id 'container'. convertCatalogUrl derives that address and the
 * phone address onto a WebBook; parseCatalog cleans the HTML, selects the body via XPath and
 * passes the 'yulan' element itself to the inherited parseChapterList.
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

public class YulanCatalogParser extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook == null || StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {//防空操作
            return;
        }
        Log.e("ParseCatalog__80txt", "book.parseUrl = " + webBook.parseUrl);
        // Phone address is everything up to and including the last slash of the parse URL.
        int index = webBook.parseUrl.lastIndexOf("/");
        if (index > 0) {
            webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1); //取到最后一个"/"
            String temp = webBook.parseUrl.substring(0, index);
            int rindex = temp.lastIndexOf("/");//取到最后一个"/"
            String subStart = temp.substring(0, rindex + 1);
            String subEnd = "";
            // Needs a slash after position 0 in temp and a non-empty id after it. Example:
            // '/b/123/' gives temp '/b/123', subStart '/b/' and subEnd '123', so the catalog is
            // '/b/txtml_123.html'.
            if (rindex > 0 && rindex + 1 < temp.length()) {
                subEnd = temp.substring(rindex + 1);
                String dstUrl = subStart + "txtml_" + subEnd + ".html";
                webBook.catalogUrl = resolveUrl(dstUrl);
            }
            Log.e("ParseCatalog__80txt", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
        }
    }

    @Override
    public WebCatalog parseCatalog(String originalUrl, String parseRule, String content) {
        // Blank URL or content returns null.
        if (StringUtil.isEmptyOrWhiteBlack(originalUrl) || StringUtil.isEmptyOrWhiteBlack(content)) {
            return null;
        }
        String prettyContent = HtmlUtils.processHtml(content);
        JXDocument document = new JXDocument(prettyContent);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = originalUrl;
        // Empty list first, so a page without 'container' or 'yulan' yields a catalog with no
        // chapters.
        webCatalog.catalog = new ArrayList<>();
        try {
            List<Object> objectList = document.sel("/body");
            if (objectList.size() > 0) {
                Object obj = objectList.get(0);
                if (obj instanceof Element) {
                    Element body = (Element) obj;
                    Element container = body.getElementById("container");
                    if (container != null) {
                        Element yulan = container.getElementById("yulan");
                        if (yulan != null) {
                            // The 'yulan' element is passed as is; no inner list tag is selected.
                            parseChapterList(yulan, webCatalog, parseRule, false);
                        }
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            e.printStackTrace();
            // Returns null when the XPath selection throws a syntax error.
            return null;
        }

        return webCatalog;
    }
}
