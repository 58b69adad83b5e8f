/*
 * Parses table-based catalogs by mapping a mobile URL to a book page and finding the first tbody
 * under the element with id bgdiv. It hands that tbody to parseRows, which calls the overriding
 * parseChapterItems once per tr. That override reads names and links from the first child of the
 * first child of each cell, one level deeper than the base version. It keeps its start flag in a
 * local variable, so detection restarts in every row instead of persisting on the instance.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import cn.wanghaomiao.xpath.exception.XpathSyntaxErrorException;
import cn.wanghaomiao.xpath.model.JXDocument;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebCatalog;
import com.alnedex.hmreader.app.bean.WebChapterInfo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Description: 目录解析 Dingdianku
 */

public class DingdiankuParser extends BaseCatalogParser {
    @Override
    public void convertCatalogUrl(WebBook book) {
        if (null != book) {
            if (!StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
                int index = book.parseUrl.lastIndexOf("/");
                if (index > 0) {
                    book.catalogPhoneUrl = book.parseUrl.substring(0, index + 1);
                    // parseUrl must contain '_'; otherwise lastIndexOf returns -1 and substring
                    // throws StringIndexOutOfBoundsException. E.g. "h/wapbook/123_4/5.html" gives
                    // catalogPhoneUrl "h/wapbook/123_4/" and dstUrl "h/wapbook/123", then
                    // "h/book/123.html" before resolveUrl.
                    String dstUrl = book.parseUrl.substring(0, book.parseUrl.lastIndexOf("_"));
                    book.catalogUrl = resolveUrl(dstUrl.replace("wapbook", "book").concat(".html"));
                    Log.e("ParseCatalog_Dingdianku", "convertCatalogWebUrl dsturl = " + book.catalogUrl + " phoneUrl = " + book.catalogPhoneUrl);
                }
            }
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
                    Element bgdiv = ((Element) content).getElementById("bgdiv");
                    // bgdiv is looked up anywhere in body, and only its first tbody is parsed. A
                    // page without either yields an empty catalog.
                    Elements tables = bgdiv != null ? bgdiv.getElementsByTag("tbody") : null;
                    if (tables != null && tables.size() > 0) {
                        Element tbody = tables.get(0);
                        parseRows(tbody, webCatalog, phoneUrl);
                        Log.e("ParseCatalog_Dingdianku", "解析完成");
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            e.printStackTrace();
            return null;
        }
        return webCatalog;
    }

    //<tbody>
    //  <tr><td><a class="n" href="/html/_61496/45389836.html">第一章 开启</a><td></tr>
    //</tbody>
    @Override
    protected void parseChapterItems(Element table, WebCatalog webCatalog, String phoneUrl, boolean checkIndex) {
        if (null == table || null == webCatalog || StringUtil.isEmptyOrWhiteBlack(phoneUrl)) {
            return;
        }
        Elements datas = table.children();
        if (null != datas && datas.size() > 0) { // 表格
            int count = datas.size();
            // Local, unlike the base's chapterStarted field: each call, that is each tr from
            // parseRows, begins unstarted. Only the first row is checked with checkIndex true.
            boolean started = false;
            for (int index = 0; index < count; index++) {
                Elements arrays = datas.get(index).children();
                if (null != arrays && arrays.size() > 0) {
                    Element tag_td = arrays.get(0);
                    // The name and href come from the first child of the cell's first child. A
                    // cell whose first child has no children is skipped.
                    Elements td = tag_td.children();
                    if (null != td && td.size() > 0) {
                        Element tag = td.get(0);
                        if (null != tag) {
                            String name = tag.text();
                            // Same starting rule as the base class: the current name must sort
                            // before the text of the next cell's first child. When checkIndex is
                            // set, the matching '1'/'2' or '一'/'二' position test also applies. The
                            // last cell of a row can never start the list.
                            if (!started) {
                                int nextIndex = index + 1;
                                if (nextIndex < count) {
                                    Elements next = datas.get(nextIndex).children();
                                    if (null != next && next.size() > 0) {
                                        Element tag_next = next.get(0);
                                        if (null != tag_next) {
                                            String next_name = tag_next.text();
                                            if (name != null && next_name != null && name.compareTo(next_name) < 0) {
                                                if (checkIndex) {
                                                    if (name.contains("1") && next_name.contains("2") && name.indexOf("1") == next_name.indexOf("2")
                                                            || name.contains("一") && next_name.contains("二") && name.indexOf("一") == next_name.indexOf("二")) {
                                                        started = true;
                                                    }
                                                } else {
                                                    started = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (started) {
                                // href is cut to its last path segment and appended to phoneUrl
                                // through joinUrl.
                                String link = tag.attr("href");
                                int lastIndex = link.lastIndexOf("/");
                                if (lastIndex >= 0) {
                                    link = link.substring(lastIndex + 1);
                                }

                                WebChapterInfo chapter = new WebChapterInfo("", name, joinUrl(phoneUrl, link));

                                webCatalog.catalog.add(chapter);
                            }
                        }
                    }
                }

            }
        }
    }
}
