/*
 * Parses a mobile search results page's HTML into a SearchResult of novel entries. The body is
 * selected through an XPath query on JXDocument. It reaches the results container through a fixed
 * chain of element ids and then reads each structure block whose id marks it as a web-novel card.
 * No next-page URL is set here; paging for these pages goes through
 * SearchParserHelper.loadNextPage.
 */
package com.alnedex.hmreader.app.biz.book.search.parser;

import cn.wanghaomiao.xpath.exception.XpathSyntaxErrorException;
import cn.wanghaomiao.xpath.model.JXDocument;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.biz.book.search.bean.WebBookSource;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmSearchParser {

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
                    // These id lookups are not null-checked. Only XpathSyntaxErrorException is
                    // caught below, so a missing content, wraper or main node throws out of parse
                    // to the caller.
                    Element contentNode = bodyNode.getElementById("content");
                    Element wraperNode = contentNode.getElementById("wraper");
                    Element mainNode = wraperNode.getElementById("main");
                    Element resultsNode = mainNode.getElementById("results");
                    // A page without a results node gives a SearchResult with an empty book list.
                    if (resultsNode != null) {
                        Elements structureList = resultsNode.select("div.sc.c-container");
                        int size = structureList.size();
                        for (int i = 0; i < size; i++) {
                            Element structure = structureList.get(i);
                            String structId = structure.id();
                            // Only blocks whose id starts with sc_structure_web_novel are read.
                            // Other result blocks are ignored.
                            if (structId.startsWith("sc_structure_web_novel")) {
                                WebBookSource book = new WebBookSource();
                                // There is no per-block try here. A novel block lacking the
                                // header, link or title div throws and aborts the whole parse, not
                                // just that block.
                                Element headerNode = structure.select("div.c-header--v1_0_0.c-title.c-flex").first();
                                Element linkNode = headerNode.select("a.c-header-inner.c-flex-1").first();
                                book.url = linkNode.attr("href");
                                book.name = linkNode.select("div.c-header-title.c-line-clamp-2.icon-right").first().select("span").text();
                                // Chained select calls on Elements give empty collections rather
                                // than null, so srcNode is null only when no such span exists. In
                                // that case site stays unset.
                                Element srcNode = structure.select("div.c-source--v1_0_0.c-source-l.c-flex.c-flex-center-y.c-margin-top-m").select("a").select("span").first();
                                if (srcNode != null) {
                                    book.site = srcNode.text();
                                }
                                // Blocks whose link has a blank href are not added.
                                if (!StringUtil.isEmptyOrWhiteBlack(book.url)) {
                                    searchResult.books.add(book);
                                }
                            }
                        }
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            // Only an XPath syntax error in the body selection yields null.
            e.printStackTrace();
            searchResult = null;
        }
        return searchResult;
    }
}
