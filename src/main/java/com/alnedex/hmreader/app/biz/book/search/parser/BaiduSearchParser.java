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

/**
 * Turns a Baidu search result page into book entries and also records the next-page link.
 */
public class BaiduSearchParser {

    /**
     * Returns null when the body text is empty or there are no result blocks. It also returns null
     * on any exception, including one from a node that is absent in the chained lookups.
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
                    String elementContent = bodyNode.u();
                    int length = elementContent.length();
                    if (length <= 0) {
                        return null;
                    }

                    Element pageNode = bodyNode.c("page");
                    Element pageBodyNode = pageNode.c("page-bd");
                    Element controllerNode = pageBodyNode.c("page-controller");
                    Element pageNav = controllerNode.a("div.new-pagenav.c-flexbox").e();
                    // The single next-page link is tried first. Otherwise the link inside the
                    // right-hand navigation part is used.
                    Element nextpageElement = pageNav.a("a.new-nextpage-only").e();
                    if (nextpageElement == null) {
                        Element pagenavRight = pageNav.a("div.new-pagenav-right").e();
                        Element nextpage = pagenavRight.a("a.new-nextpage").e();
                        searchResult.nextPageUrl = nextpage.f("href");
                    } else {
                        searchResult.nextPageUrl = nextpageElement.f("href");
                    }

                    Element resultsNode = pageBodyNode.c("results");
                    if (resultsNode != null) {
                        Elements results = resultsNode.a("div.c-result.result");
                        int size = results.size();
                        // Here an empty result list yields null, not an empty result.
                        if (size <= 0) {
                            return null;
                        }

                        for (int i = 0; i < size; i++) {
                            Element result = results.a(i);
                            String srcId = result.f("srcid");
                            if (srcId.equalsIgnoreCase("www_novel_normal")) {
                                WebBookSource book = new WebBookSource();
                                String dataLogFeature = result.f("data-log");
                                JsonParser jsonParser = new JsonParser();
                                JsonObject jsonElement;
                                // The data-log attribute is read as a JSON object. The url comes
                                // from its mu field. Without that field the url stays null and the
                                // entry is dropped.
                                jsonElement = (JsonObject) jsonParser.parse(dataLogFeature);
                                if (jsonElement.has("mu")) {
                                    book.url = jsonElement.b("mu").c();
                                }
                                Element resultContentNode = result.a("div.c-result-content").e();
                                Element articleNode = resultContentNode.a("article").e();
                                book.name = articleNode.a("header.c-gap-bottom-small")
                                        .e().a("div").e().a("a").e().a("h3").e()
                                        .a("span").e().u();
                                // The site line is optional. A failure here leaves site unset but
                                // keeps the entry.
                                try {
                                    Element sectionNode = articleNode.a("section").e();
                                    Element divRowNode = sectionNode.a("div.c-source.c-line-clamp1.c-row").e();
                                    Element divSpanNode = divRowNode.a("div.c-span").e();
                                    Element realLinkDivNode = divSpanNode.a("div.c-touchable-feedback.c-touchable-feedback-no-default.link-touchable").e();
                                    Element siteDivNode = realLinkDivNode.a("div").e();
                                    Element beautifiedBottomInfo = siteDivNode.a("span.c-color-gray").e();
                                    if (beautifiedBottomInfo != null) {
                                        book.site = beautifiedBottomInfo.u();
                                    }
                                } catch (Exception ignored) {
                                }
                                if (!StringUtil.isEmptyOrWhiteBlack(book.url)) {
                                    searchResult.books.add(book);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            searchResult = null;
        }
        return searchResult;
    }
}
