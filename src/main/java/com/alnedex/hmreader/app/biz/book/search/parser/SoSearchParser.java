/*
 * Turns a mobile search results page's HTML into a SearchResult of novel entries. The body is
 * found through an XPath query on JXDocument. Each direct child of the results container is then
 * checked against two card layouts: a single novel card, and an aggregated novel card with several
 * source sections. Every child is parsed in its own try, so a malformed card drops only the rest
 * of that card. No next-page URL is set; paging for these pages uses
 * SearchParserHelper.loadNextPage.
 */
package com.alnedex.hmreader.app.biz.book.search.parser;

import android.net.Uri;

import cn.wanghaomiao.xpath.exception.XpathSyntaxErrorException;
import cn.wanghaomiao.xpath.model.JXDocument;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.biz.book.search.bean.WebBookSource;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SoSearchParser {

    public static SearchResult parse(String html) {

        String htmlContent = HtmlUtils.processHtml(html);
        JXDocument jxDocument = new JXDocument(htmlContent);
        SearchResult searchResult = new SearchResult();
        searchResult.books = new ArrayList<>();
        try {
            List<Object> rootNodes = jxDocument.sel("/body");
            if (rootNodes.size() > 0) {
                Object rootNode = rootNodes.get(0);
                if (rootNode instanceof Element) {
                    Element bodyNode = (Element) rootNode;
                    // A missing page node, page-content section, main element or results div
                    // returns the SearchResult with its empty book list rather than null. The
                    // r-results div is searched under the page node, not under the section.
                    Element pageNode = bodyNode.getElementById("page");
                    if (pageNode == null) {
                        return searchResult;
                    }
                    Element sectionNode = pageNode.select("section.page-content").first();
                    if (sectionNode == null || sectionNode.getElementById("main") == null) {
                        return searchResult;
                    }
                    Element rResults = pageNode.select("div.r-results").first();
                    if (rResults == null) {
                        return searchResult;
                    }

                    // Only direct children are examined, each in a separate try. An exception in
                    // one child skips that child, but books already added from earlier children
                    // are kept.
                    Elements rResultList = rResults.children();
                    int size = rResultList.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            try {
                                Element rResult = rResultList.get(i);
                                String classAttr = rResult.attr("class");
                                // The class attribute must match this exact string, including the
                                // trailing space and word order; letter case is ignored. A card
                                // with the same classes in a different order is not recognized.
                                if (classAttr.equalsIgnoreCase("g-card res-list sumext-tpl-novel mso ")) {
                                    WebBookSource book = new WebBookSource();

                                    // The data-pcurl attribute is kept as a fallback URL for when
                                    // the begin-read link has a blank href.
                                    String noResultAnchorUrl = rResult.attr("data-pcurl");
                                    Element h3 = rResult.select("h3.res-title").first();
                                    if (h3 != null) {
                                        book.name = h3.text();
                                    }
                                    Element resCon = rResult.select("div.res-con").first();
                                    if (resCon != null) {
                                        // URL priority: a non-blank begin-read href comes first,
                                        // then data-pcurl. If both are blank the card is skipped
                                        // at once. Without a begin-read link, the first a.alink
                                        // anywhere in the card is used. Without a res-con div, url
                                        // stays unset and the book is dropped at the URL check.
                                        Element beginReadEle = resCon.select("a.begin-read").first();
                                        if (beginReadEle != null) {
                                            String url = beginReadEle.attr("href");
                                            if (StringUtils.isNotBlank(url)) {
                                                book.url = url;
                                            } else {
                                                if (StringUtils.isNotBlank(noResultAnchorUrl)) {
                                                    book.url = noResultAnchorUrl;
                                                } else {
                                                    continue;
                                                }
                                            }
                                        } else {
                                            Element biggerAnchorEle = rResult.select("a.alink").first();
                                            if (biggerAnchorEle != null) {
                                                book.url = biggerAnchorEle.attr("href");
                                            }
                                        }
                                    }

                                    // Site is the text of the first span inside the first cite of
                                    // the supplement block; when any of these is absent, site
                                    // stays unset.
                                    Element resSupplement = rResult.select("div.res-supplement").first();
                                    if (resSupplement != null) {
                                        Element resCite = resSupplement.select("cite").first();
                                        Element resSourceSpan = resCite != null ? resCite.select("span").first() : null;
                                        if (resSourceSpan != null) {
                                            book.site = resSourceSpan.text();
                                        }
                                    }

                                    if (!StringUtil.isEmptyOrWhiteBlack(book.url)) {
                                        searchResult.books.add(book);
                                    }
                                } else if (classAttr.equalsIgnoreCase("res-list g-mohe")) {
                                    String dataAbTest = rResult.attr("data-abtest");
                                    if (dataAbTest.equalsIgnoreCase("--novel")) {
                                        Elements novels = rResult.select("section.g-card.g-block.js-mh-novel-wrap");
                                        int novelSize = novels.size();
                                        if (novelSize > 0) {
                                            // src1 is null only while the first section is
                                            // handled. That pass reads the shared title, site and
                                            // start-reading link from the whole card. Later
                                            // sections take site and link from their own elements.
                                            String src1 = null;
                                            for (int k = 0; k < novelSize; k++) {
                                                Element sources = novels.get(k);
                                                WebBookSource book = new WebBookSource();
                                                if (sources != null) {
                                                    if (src1 == null) {
                                                        // A card without any h3 throws here, and the catch
                                                        // below drops the entire aggregated card.
                                                        src1 = rResult.select("h3").first().text();
                                                        Elements liList = rResult.select("li.mh-oneline.mh-info-line");
                                                        int liSize = liList.size();
                                                        if (liSize > 0) {
                                                            for (int m = 0; m < liSize; m++) {
                                                                Element liElement = liList.get(m);
                                                                if (liElement.text().contains("来源")) {
                                                                    // The site is the text of the first info line
                                                                    // containing the source label, with the label and
                                                                    // full-width colon removed. Text carrying the label
                                                                    // with some other separator keeps it in the site.
                                                                    book.site = liElement.text().replace("来源：", "");
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        // A card whose first source matches this one site
                                                        // name contributes no book for that section. src1 is
                                                        // already set, so later sections are still read and
                                                        // keep the title.
                                                        if ("鲸鱼中文网".equalsIgnoreCase(book.site)) {
                                                            continue;
                                                        }
                                                        Elements bbtnLinkList = rResult.select("a.g-btn.g-flex-item");
                                                        int bbtnSize = bbtnLinkList.size();
                                                        if (bbtnSize > 0) {
                                                            for (int n = 0; n < bbtnSize; n++) {
                                                                Element bbtnLinkEle = bbtnLinkList.get(n);
                                                                if (bbtnLinkEle.text().equalsIgnoreCase("开始阅读")) {
                                                                    // The URL is the u query parameter of the button's
                                                                    // href. If it is missing, getQueryParameter gives
                                                                    // null and the book is dropped. The loop does not
                                                                    // break, so the last button labelled start reading
                                                                    // wins.
                                                                    book.url = Uri.parse(bbtnLinkEle.attr("href")).getQueryParameter("u");
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        // A section without this title anchor throws. The
                                                        // catch then abandons the remaining sections of the
                                                        // card, while books already added stay.
                                                        Element srcEle = sources.select("a.title.mh-title-more").first();
                                                        book.site = srcEle.text().replace("其他资源_", "");
                                                        Element bbtnEle = sources.select("a.g-btn.g-mt").first();
                                                        if (bbtnEle != null && bbtnEle.text().equalsIgnoreCase("开始阅读")) {
                                                            book.url = Uri.parse(bbtnEle.attr("href")).getQueryParameter("u");
                                                        }
                                                    }

                                                    // All books from one aggregated card share the title
                                                    // read from its first h3.
                                                    book.name = src1;
                                                    if (!StringUtil.isEmptyOrWhiteBlack(book.url)) {
                                                        searchResult.books.add(book);
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception inside a card, such as a missing element in a
                                // chain without null checks, just moves on to the next child.
                                continue;
                            }

                        }
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            // Only an XPath syntax error in the body selection makes the whole result null.
            e.printStackTrace();
            searchResult = null;
        }
        return searchResult;
    }
}
