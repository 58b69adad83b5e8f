/*
 * Turns catalog pages into WebCatalog objects and derives a book's catalog URLs from its parse
 * URL. parseCatalog normalises the HTML and selects the body through XPath. It then hands the
 * first dl found under an element of class novel_list to the inherited parseChapterList.
 * convertCatalogUrl rewrites book.parseUrl into catalogPhoneUrl and catalogUrl, and leaves the
 * book untouched when that URL is blank or has no usable slash.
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

public class MianhuaCatalogParser extends BaseCatalogParser {
    @Override
    public WebCatalog parseCatalog(String catalogUrl, String parseUrl, String html) {
        if (StringUtil.isEmptyOrWhiteBlack(catalogUrl) || StringUtil.isEmptyOrWhiteBlack(html)) {
            return null;
        }
        html = HtmlUtils.processHtml(html);
        JXDocument document = new JXDocument(html);
        WebCatalog catalog = new WebCatalog();
        catalog.catalogUrl = catalogUrl;
        catalog.catalog = new ArrayList<>();
        try {
            List<Object> nodes = document.sel("/body");
            if(nodes.size() > 0) {
                Object node0 = nodes.get(0);
                if (node0 instanceof Element) {
                    // novel_list elements are tried in document order, and the loop breaks at the
                    // first one that contains a dl. Later lists are ignored.
                    Elements novel_list_list = ((Element) node0).getElementsByClass("novel_list");
                    if(novel_list_list!=null && novel_list_list.size()>0){
                        for (int j = 0; j< novel_list_list.size(); j++) {
                            Element novel_list = novel_list_list.get(j);
                            if (novel_list != null) {
                                Elements children = novel_list.getElementsByTag("dl");
                                if (children != null && children.size() > 0) {
                                    Element dl = children.get(0);
                                    parseChapterList(dl, catalog, parseUrl, false);
                                    break;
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
        return catalog;
    }

    @Override
    public void convertCatalogUrl(WebBook book) {
        if (book == null || StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
            return;
        }

        // m is the last slash. m <= 0 means there is no slash, or only a leading one, so both
        // catalog fields keep their old values.
        int m = book.parseUrl.lastIndexOf("/");
        if (m <= 0) {
            return;
        }

        // The phone URL keeps the trailing slash. For example, parseUrl "/a/12345/x" gives
        // "/a/12345/".
        String phoneUrl = book.parseUrl.substring(0, m + 1);
        book.catalogPhoneUrl = phoneUrl;

        // urlBk drops the last slash and everything after it. Its last segment is then taken as
        // the id, and the part up to the slash before that segment becomes the prefix.
        String urlBk = book.parseUrl.substring(0, m);
        int n = urlBk.lastIndexOf("/");
        String urlPerfix = urlBk.substring(0, n + 1);
        // An empty last segment, as in "/a//x", leaves catalogUrl unchanged.
        if (n + 1 < urlBk.length()) {
            urlBk = urlBk.substring(n + 1);
            // Ids longer than three characters are grouped under all but their last three
            // characters, so "/a/12345/x" gives "/a/12/12345/". Shorter ids go under "0", so
            // "/a/123/x" gives "/a/0/123/".
            if (urlBk.length() > 3) {
                urlPerfix += (urlBk.substring(0, urlBk.length() - 3) + "/" + urlBk + "/");
            } else {
                urlPerfix += ("0/" + urlBk + "/");
            }
            book.catalogUrl = resolveUrl(urlPerfix);
        }
        // This logs at error level on every call that passes the slash check, whether or not
        // catalogUrl was updated.
        Log.e("ParseCatalog_Mianhua", "convertCatalogWebUrl dsturl = " + book.catalogUrl +
                " phoneUrl = " + book.catalogPhoneUrl);
    }
}
