/*
 * Derives catalog URLs from a book's mobile page URL and parses catalog HTML into a WebCatalog of
 * chapters. parseCatalog selects the body and tries a fixed series of page layouts, keeping the
 * first that yields chapters. Each layout ends in parseChapterList or parseRows, which feed
 * elements to parseChapterItems. parseChapterItems skips leading entries until two neighbours have
 * ascending names, then records each later entry with a URL built by joinUrl from phoneUrl. That
 * start state lives in the chapterStarted field and carries over between calls on one instance.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import cn.wanghaomiao.xpath.exception.XpathSyntaxErrorException;
import cn.wanghaomiao.xpath.model.JXDocument;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebCatalog;
import com.alnedex.hmreader.app.bean.WebChapterInfo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Description: 目录解析基类
 */

public class BaseCatalogParser implements CatalogParser {

    @Override
    public void convertCatalogUrl(WebBook book) {
        // Needs a '/' after position 0 in parseUrl. E.g. "m/a/12_345/678.html" gives
        // catalogPhoneUrl "m/a/12_345/", which resolveUrl turns into catalogUrl before the
        // host-specific edits below.
        if (null != book) {
            if (!StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
                int index = book.parseUrl.lastIndexOf("/");
                if (index > 0) {
                    book.catalogPhoneUrl = book.parseUrl.substring(0, index + 1);
                    String dstUrl = book.catalogPhoneUrl;
                    book.catalogUrl = resolveUrl(dstUrl);

                    /*
                    3qzone
                     */
                    if (book.catalogPhoneUrl.contains("3qzone.com")) {
                        // For one host, the text after the last '_' in catalogUrl is cut to two
                        // characters, and these replace every "book". E.g. ".../book/12_3456/"
                        // gives "3456/", then "34", so "book" becomes "34". A suffix of two
                        // characters or fewer changes nothing.
                        int lastIndex = book.catalogUrl.lastIndexOf("_");
                        if (lastIndex > 0) {
                            String last = book.catalogUrl.substring(lastIndex + 1);
                            if (last.length() > 2) {
                                last = last.substring(0, 2);
                                book.catalogUrl = book.catalogUrl.replace("book", last);
                            }
                        }
                    } else if (book.catalogPhoneUrl.contains("biqiuge8.com")) {
                        // For another host every '_' becomes '/', e.g. "12_345/" becomes
                        // "12/345/".
                        if (book.catalogUrl.contains("_")) {
                            book.catalogUrl = book.catalogUrl.replace("_", "/");
                        }
                    }
                }
            }
        }
    }

    /**
     * Set by parseChapterItems at the first ascending pair of names. Nothing in this class sets it
     * back, so later items and later calls on this instance are kept without checks.
     */
    protected boolean chapterStarted = false;

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String phoneUrl, String catalogHtml) {
        // Returns null for a blank catalogUrl or blank HTML, and on an XPath syntax error.
        // Otherwise it returns a catalog whose list is empty when no layout matched. A blank
        // phoneUrl makes every helper return without adding chapters.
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
                    Element wrapper = ((Element) content).getElementById("wrapper");
                    if (null != wrapper) {
                        //二级解析
                        parseBoxConList(wrapper, webCatalog, phoneUrl);
                        // Each further layout runs only while the list is still empty, so the
                        // first layout that yields a chapter wins.
                        if (ListUtils.isEmpty(webCatalog.catalog)) {
                            //第三个版本
                            Element mainDiv = wrapper.getElementById("main");
                            if (null != mainDiv) {
                                parseBoxConList(mainDiv, webCatalog, phoneUrl);
                            }
                        }
                    }

                    //第一个版本
                    if (ListUtils.isEmpty(webCatalog.catalog)) {
                        parseBoxConList((Element)content, webCatalog, phoneUrl);
                    }

                    if (ListUtils.isEmpty(webCatalog.catalog)) {
                        //第二个版本
                        Element listmain = findChildByAttr((Element) content, "class", "listmain");
                        if (null != listmain) {
                            parseChapterList(listmain, webCatalog, phoneUrl, true);
                        }
                    }
                    if (ListUtils.isEmpty(webCatalog.catalog)) {
                        //第4个版本
                        Element ml_main = findChildByAttr((Element) content, "class", "ml_main");
                        if (null != ml_main) {
                            parseChapterList(ml_main, webCatalog, phoneUrl, true);
                        }
                    }
                    if (ListUtils.isEmpty(webCatalog.catalog)) {
                        //第5个版本
                        Element zjbox = findChildByAttr((Element) content, "class", "zjbox");
                        if (null != zjbox) {
                            parseChapterList(zjbox, webCatalog, phoneUrl, true);
                        }
                    }

                    //其他的版本
                    if (ListUtils.isEmpty(webCatalog.catalog)) {
                        // Last fallback: the class names are tried in order against all
                        // descendants of body.
                        parseFirstMatchingList(phoneUrl, webCatalog,
                                (Element) content,
                                "chapterlist", "mulu", "mulu_list", "pc_list", "book", "chapter-list", "article-list", "_chapter");
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            e.printStackTrace();
            return null;
        }
        return webCatalog;
    }

    /**
     * Only the first class name that matches any element is used, and only its first element, even
     * if that yields no chapters. pc_list and article-list are parsed through their first child;
     * the others are parsed directly.
     */
    protected void parseFirstMatchingList(String phoneUrl, WebCatalog webCatalog, Element content, String... classNames) {
        for (String className : classNames) {
            Elements output = content.getElementsByClass(className);
            if (output != null && output.size() > 0) {
                Element listDiv = output.get(0);
                if ("pc_list".equals(className) || "article-list".equals(className)) {
                    parseChapterList(listDiv, webCatalog, phoneUrl, true);
                } else {
                    parseChapterList(listDiv, webCatalog, phoneUrl, false);
                }
                return;
            }
        }
    }

    /**
     * 解析<div class="box_con">
     *   <div id="list">
     * @param element
     * @param webCatalog
     * @param phoneUrl
     */
    private void parseBoxConList(Element element, WebCatalog webCatalog, String phoneUrl) {
        // Parses the list element inside the first direct child with class box_con (case ignored)
        // that has one, then returns. An exception on one child is swallowed and the scan
        // continues with the next child.
        if (element == null || webCatalog == null || StringUtil.isEmptyOrWhiteBlack(phoneUrl)) {
            return;
        }
        Elements childElements = element.children();
        if (childElements != null && childElements.size() > 0) {
            int size = childElements.size();
            for (int index = 0; index < size; index++) {
                try {
                    Element child = childElements.get(index);
                    String className = child.attr("class");
                    if (className != null && className.equalsIgnoreCase("box_con")) {
                        //第二个版本
                        Element listmain = child.getElementById("list");
                        if (null != listmain) {
                            parseChapterList(listmain, webCatalog, phoneUrl, true);
                            return;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Case-insensitive match on direct children only. Returns null when nothing matches or when
     * any argument is null or blank.
     */
    private Element findChildByAttr(Element element, String attribute, String value) {
        if (element == null || StringUtil.isEmptyOrWhiteBlack(attribute) || StringUtil.isEmptyOrWhiteBlack(value)) {
            return null;
        }
        Elements childElements = element.children();
        Element child = null;
        if (childElements != null && childElements.size() > 0) {
            int size = childElements.size();
            for (int index = 0; index < size; index++) {
                try {
                    child = childElements.get(index);
                    String attrValue = child.attr(attribute);
                    if (attrValue != null && attrValue.equalsIgnoreCase(value)) {
                        return child;
                    }
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    protected void parseRows(Element table, WebCatalog webCatalog, String phoneUrl) {
        if (null == table || null == webCatalog || StringUtil.isEmptyOrWhiteBlack(phoneUrl)) {
            return;
        }

        parseRowsByTag(table, webCatalog, phoneUrl, "tr");
    }

    protected void parseRowsByTag(Element table, WebCatalog webCatalog, String phoneUrl, String tag) {
        if (null == table || null == webCatalog || StringUtil.isEmptyOrWhiteBlack(phoneUrl)) {
            return;
        }

        // Matches descendants at any depth, in document order. Only the first row uses the strict
        // numbering check; later rows use the plain ascending check, which matters only while
        // chapterStarted is false.
        Elements trs = table.getElementsByTag(tag);
        if (null != trs && trs.size() > 0) {
            for (int index = 0; index < trs.size(); index++) {
                boolean containsIndex = index == 0;
                parseChapterItems(trs.get(index), webCatalog, phoneUrl, containsIndex);
            }
        }
    }

    protected void parseChapterList(Element listDiv, WebCatalog webCatalog, String phoneUrl, boolean checkIndex) {
        if (null == listDiv || null == webCatalog || StringUtil.isEmptyOrWhiteBlack(phoneUrl)) {
            return;
        }

        // This flag picks which element is scanned, listDiv.child(0) or listDiv itself.
        // parseChapterItems always receives checkIndex true.
        if (checkIndex) {
            // With the javadoc's layout, listDiv is div#list and child(0) is its dl, whose dd
            // entries become chapters. The size check avoids jsoup's exception for a missing
            // child.
            Element elm = listDiv.children().size() > 0 ? listDiv.child(0) : null;
            if (null != elm) {
                parseChapterItems(elm, webCatalog, phoneUrl, true);
            }
        } else {
            parseChapterItems(listDiv, webCatalog, phoneUrl, true);
        }
    }

    /**
     * 解析 <tr>, <p>
     * <tr>
     *     <td></td>
     *     <td></td>
     * </tr>
          <div id="list">
             <dl>
                  <dt>《文里乾坤》正文</dt>
                  <dd><a href="/5_5284/2390949.html">第一章</a></dd>
             </dl>
          </div>
     * @param table
     * @param webCatalog
     * @param phoneUrl
     * @param checkIndex
     */
    protected void parseChapterItems(Element table, WebCatalog webCatalog, String phoneUrl, boolean checkIndex) {
        // Each child of table is one candidate; its first child gives the name (text) and the link
        // (href). Children with no element children, such as a text-only dt, are skipped.
        if (null == table || null == webCatalog || StringUtil.isEmptyOrWhiteBlack(phoneUrl)) {
            return;
        }
        Elements datas = table.children();
        if (null != datas && datas.size() > 0) { // 表格
            int count = datas.size();
            for (int index = 0; index < count; index++) {
                Elements arrays = datas.get(index).children();
                if (null != arrays && arrays.size() > 0) {
                    Element ele = arrays.get(0);
                    if (null != ele) {
                        String name = ele.text();
                        // Until the list has started, a name must sort before the next sibling's
                        // name. With checkIndex, '1' and '2' (or '一' and '二') must also share a
                        // position; each pair is a full alternative because && binds before ||.
                        // E.g. "第1章 A" then "第2章 B": both digits sit at index 1 and the first name
                        // sorts lower, so the list starts at "第1章 A". The last child of a call has
                        // no neighbour and cannot start the list.
                        if (!chapterStarted) {
                            int nextIndex = index + 1;
                            if (nextIndex < count) {
                                Elements next = datas.get(nextIndex).children();
                                if (null != next && next.size() > 0) {
                                    Element aa = next.get(0);
                                    if (null != aa) {
                                        String next_name = aa.text();
                                        if (name != null && next_name != null && name.compareTo(next_name) < 0) {
                                            if (checkIndex) {
                                                if (name.contains("1") && next_name.contains("2") && name.indexOf("1") == next_name.indexOf("2")
                                                        || name.contains("一") && next_name.contains("二") && name.indexOf("一") == next_name.indexOf("二")) {
                                                    chapterStarted = true;
                                                }
                                            } else {
                                                chapterStarted = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (chapterStarted) {
                            String link = ele.attr("href");
                            // Keeps only the last path segment: "/5_5284/2390949.html" gives
                            // phoneUrl + "2390949.html". A missing href is an empty string, which
                            // gives phoneUrl alone.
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

    protected  String joinUrl(String baseUrl, String url) {
        return baseUrl + url;
    }

    /**
     * Delegates to MobileUrlUtils.toWwwUrl, passing this parser along with the URL.
     */
    public String resolveUrl(String url) {
        return MobileUrlUtils.toWwwUrl(this, url);
    }
}
