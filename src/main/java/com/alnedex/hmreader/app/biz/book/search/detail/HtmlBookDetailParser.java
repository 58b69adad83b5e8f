/*
 * Extracts a book's cover image URL and title from a fetched HTML page, and cuts a URL back to its
 * directory. parseBookDetail cleans the HTML, takes the first head element and tries three cover
 * sources in turn: an og:image meta property, then the images array of a JSON-LD script, then the
 * first .jpg link in the raw text. Each later source is tried only while the cover is still blank.
 * The title comes from the head's title tag unless JSON-LD supplies one.
 */
package com.alnedex.hmreader.app.biz.book.search.detail;

import cn.wanghaomiao.xpath.exception.XpathSyntaxErrorException;
import cn.wanghaomiao.xpath.model.JXDocument;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlBookDetailParser implements BookDetailParser {

    @Override
    public String getBaseUrl(String url) {
        String baseUrl = null;
        if (StringUtil.isNotEmpty(url)) {
            int index = url.lastIndexOf("/");
            if (index > 0) {
                baseUrl = url.substring(0, index + 1);
            }
        }
        return baseUrl;
    }

    @Override
    public HMWebPage.BookDetailTraceInfo parseBookDetail(String baseUrl, String html) {
        // A blank base URL or page gives null rather than an empty record.
        if (StringUtil.isEmptyOrWhiteBlack(baseUrl) || StringUtil.isEmptyOrWhiteBlack(html)) {
            return null;
        }
        html = HtmlUtils.processHtml(html);
        JXDocument doc = new JXDocument(html);
        String coverUrl = "";
        String name = "";
        try {
            // Only the first head node is read. With no head, or a node that is not a jsoup
            // Element, both fields stay empty strings.
            List<Object> headerNodes = doc.sel("/head");
            if (headerNodes.size() > 0) {
                Object node = headerNodes.get(0);
                if (node instanceof Element) {
                    Elements tempElements = ((Element) node).getElementsByTag("title");
                    if (tempElements != null && tempElements.size() > 0) {
                        name = tempElements.get(0).text();
                    }
                    Elements metaElements = ((Element) node).children();
                    if (metaElements != null) {
                        Element element;
                        for (int i = 0; i < metaElements.size(); i++) {
                            element = metaElements.get(i);
                            if (element == null) {
                                continue;
                            }
                            // The first child carrying property og:image wins and ends the scan.
                            String property = element.attr("property");
                            if ("og:image".equals(property)) {
                                coverUrl = element.attr("content");
                                break;
                            }
                        }

                        if (StringUtil.isEmptyOrWhiteBlack(coverUrl)) {
                            for (int i = 0; i < metaElements.size(); i++) {
                                element = metaElements.get(i);
                                if (element == null) {
                                    continue;
                                }
                                String type = element.attr("type");
                                // Only the first JSON-LD script is parsed, and the loop stops
                                // there even if it yields nothing usable.
                                if ("application/ld+json".equals(type)) {
                                    String ldJson = element.data();
                                    if (StringUtil.isNotEmpty(ldJson)) {
                                        // getJSONArray and getString throw JSONException when a
                                        // key is missing, which jumps to the catch. The cover is
                                        // assigned before the title lookup, so a missing title
                                        // keeps the images cover and the title tag text.
                                        JSONObject ldJsonObj = new JSONObject(ldJson);
                                        JSONArray images = ldJsonObj.getJSONArray("images");
                                        if (images != null && images.get(0) instanceof String) {
                                            coverUrl = (String) images.get(0);
                                        }
                                        name = ldJsonObj.getString("title");
                                    }
                                    break;
                                }
                            }
                        }

                        // fall back to the first absolute .jpg link found in the page
                        if (StringUtil.isEmptyOrWhiteBlack(coverUrl)) {
                            int end = html.indexOf(".jpg");
                            if (end > 0) {
                                int start = html.lastIndexOf("http", end);
                                if (start > 0) {
                                    coverUrl = html.substring(start, end + 4);
                                }
                            }
                        }
                    }
                }
            }
        } catch (XpathSyntaxErrorException | JSONException ignored) {

        }
        // Even after a caught XPath or JSON error, a record is built from whatever was found so
        // far, possibly two empty strings.
        return new HMWebPage.BookDetailTraceInfo(coverUrl, name);
    }
}
