/*
 * Extracts novel hits and the next-page link from a mobile search results page's HTML into a
 * SearchResult. The HTML is normalized by HtmlUtils.processHtml and the body is picked with an
 * XPath query on JXDocument; the rest of the walk uses jsoup elements. Pagination is read first,
 * then each result block marked as a novel result becomes a WebBookSource. Its URL comes from the
 * block's JSON data-log attribute, its name from a fixed chain of nested header elements and its
 * site from a gray caption span. SearchParserHelper.parseForUrl calls this for URLs with the Baidu
 * mobile prefix.
 */
package com.alnedex.hmreader.app.biz.book.search.parser;

import cn.wanghaomiao.xpath.model.JXDocument;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.biz.book.search.bean.WebBookSource;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BaiduSearchParser {

    /**
     * Returns null when the body text is empty or there are no result blocks. It also returns null
     * on an exception outside a single result block, such as one from a node that is absent in the
     * chained page lookups. A result block that fails to parse is skipped.
     */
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
                    String elementContent = bodyNode.text();
                    int length = elementContent.length();
                    // A page whose body has no text gives null, not an empty SearchResult.
                    if (length <= 0) {
                        return null;
                    }

                    // Each lookup in this chain is used without a null check, so a missing page,
                    // page-bd, page-controller or pagination div ends the whole parse in the outer
                    // catch.
                    Element pageNode = bodyNode.getElementById("page");
                    Element pageBodyNode = pageNode.getElementById("page-bd");
                    Element controllerNode = pageBodyNode.getElementById("page-controller");
                    Element pageNav = controllerNode.select("div.new-pagenav.c-flexbox").first();
                    Element nextpageElement = pageNav.select("a.new-nextpage-only").first();
                    // Two pagination layouts are handled. A lone next-page anchor is taken
                    // directly. Otherwise the next link is searched inside the right-hand part of
                    // the bar. If neither exists, nextPageUrl stays null.
                    if (nextpageElement == null) {
                        Element pagenavRight = pageNav.select("div.new-pagenav-right").first();
                        Element nextpage = pagenavRight == null ? null : pagenavRight.select("a.new-nextpage").first();
                        if (nextpage != null) {
                            searchResult.nextPageUrl = nextpage.attr("href");
                        }
                    } else {
                        searchResult.nextPageUrl = nextpageElement.attr("href");
                    }

                    // Without a results container the method returns the SearchResult with an
                    // empty book list, but possibly with a nextPageUrl.
                    Element resultsNode = pageBodyNode.getElementById("results");
                    if (resultsNode != null) {
                        Elements results = resultsNode.select("div.c-result.result");
                        int size = results.size();
                        // Even when a next-page link was found, no result blocks means null.
                        if (size <= 0) {
                            return null;
                        }

                        for (int i = 0; i < size; i++) {
                            Element result = results.get(i);
                            String srcId = result.attr("srcid");
                            // Only blocks whose srcid is www_novel_normal, in any letter case,
                            // become books; all other blocks are ignored.
                            if (srcId.equalsIgnoreCase("www_novel_normal")) {
                                WebBookSource book = new WebBookSource();
                                String dataLogFeature = result.attr("data-log");
                                JsonParser jsonParser = new JsonParser();
                                JsonObject jsonElement;
                                Element articleNode;
                                try {
                                    // If data-log is not a JSON object, the cast or the parse
                                    // throws and the block is skipped. When there is no "mu" key,
                                    // url stays unset and the book is dropped at the URL check
                                    // below.
                                    jsonElement = (JsonObject) jsonParser.parse(dataLogFeature);
                                    if (jsonElement.has("mu")) {
                                        book.url = jsonElement.get("mu").getAsString();
                                    }
                                    Element resultContentNode = result.select("div.c-result-content").first();
                                    articleNode = resultContentNode.select("article").first();
                                    // Any missing element in this chain throws and skips the
                                    // block, so a book is kept only with a name from this exact
                                    // structure.
                                    book.name = articleNode.select("header.c-gap-bottom-small")
                                            .first().select("div").first().select("a").first().select("h3").first()
                                            .select("span").first().text();
                                } catch (Exception ex) {
                                    continue;
                                }
                                // The site lookup has its own try, so a block without the site
                                // caption keeps its name and URL and only site stays unset.
                                try {
                                    Element sectionNode = articleNode.select("section").first();
                                    Element divRowNode = sectionNode.select("div.c-source.c-line-clamp1.c-row").first();
                                    Element divSpanNode = divRowNode.select("div.c-span").first();
                                    Element realLinkDivNode = divSpanNode.select("div.c-touchable-feedback.c-touchable-feedback-no-default.link-touchable").first();
                                    Element siteDivNode = realLinkDivNode.select("div").first();
                                    Element beautifiedBottomInfo = siteDivNode.select("span.c-color-gray").first();
                                    if (beautifiedBottomInfo != null) {
                                        book.site = beautifiedBottomInfo.text();
                                    }
                                } catch (Exception ignored) {
                                }
                                // Books without a non-blank URL are not added.
                                if (!StringUtil.isEmptyOrWhiteBlack(book.url)) {
                                    searchResult.books.add(book);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception outside a single block, including a null from the chained page
            // lookups, turns the whole result into null.
            e.printStackTrace();
            searchResult = null;
        }
        return searchResult;
    }
}
