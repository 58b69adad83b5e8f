/*
 * Covers a site whose phone pages look like '/book/<id>-<page>': it derives the catalog address
 * under 'xiaoshuo/<prefix>/<id>', takes chapters from the first 'mulu' element instead of the
 * given selectors, and drops '.html' from chapter links. convertCatalogUrl writes to the WebBook;
 * the two protected overrides change how the inherited catalog parsing finds its list and joins
 * links.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebCatalog;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class XiaoshuoUrlConverter extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook webBook) {
        if (webBook == null || StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {//防空操作
            return;
        }
        // Phone address keeps the parse URL up to and including its last dash.
        int index = webBook.parseUrl.lastIndexOf("-");
        if (index > 0) {
            webBook.catalogPhoneUrl = webBook.parseUrl.substring(0, index + 1); //取到最后一个"-"
            String temp = webBook.parseUrl.substring(0, index);
            int rindex = temp.lastIndexOf("/");//取到最后一个"/"
            String subStart = temp.substring(0, rindex + 1);
            String subEnd = "";
            // Example: '/book/12345-1.html' gives subStart '/book/', subEnd '12345' and prefix
            // '12', so the catalog is '/xiaoshuo/12/12345/'; ids of three characters or fewer use
            // '0' as the prefix.
            if (subStart.contains("book") && rindex + 1 < temp.length()) {
                subEnd = temp.substring(rindex + 1);
                if (subEnd.length() > 3) {
                    String subEnd2 = subEnd.substring(0, subEnd.length() - 3);
                    String dstUrl = subStart.replace("book", "xiaoshuo/" + subEnd2 + "/" + subEnd);
                    webBook.catalogUrl = resolveUrl(dstUrl);
                } else {
                    String dstUrl = subStart.replace("book", "xiaoshuo/0/" + subEnd);
                    webBook.catalogUrl = resolveUrl(dstUrl);
                }
            }
            Log.e("ParseCatalog__88dush", "convertCatalogWebUrl dsturl = " + webBook.catalogUrl + " phoneUrl = " + webBook.catalogPhoneUrl);
        }
    }


    @Override
    protected void parseFirstMatchingList(String parseRule, WebCatalog webCatalog, Element body, String... matchSelects) {
        Elements mulu = body.getElementsByClass("mulu");
        if (mulu != null && mulu.size() > 0) {
            Element muluEle = mulu.get(0);
            parseChapterList(muluEle, webCatalog, parseRule, true);
        }
    }

    @Override
    protected String joinUrl(String book, String chapter) {
        // '45.html' becomes book + '45', with every '.html' in the link removed; other links use
        // the inherited join.
        if (chapter.endsWith(".html")) {
            chapter = chapter.replace(".html", "");
            return book + chapter;
        }
        return super.joinUrl(book, chapter);
    }
}
