/*
 * Pulls readable article text and a title out of a web page's HTML, then scans the same HTML for
 * links to the next and previous page. parse runs the extraction first and returns null unless it
 * yields non-blank text; only then does parseUrls fill the link fields on the new object. Link
 * discovery first strips elements hidden by an inline display:none style. It then checks anchors
 * whose text holds a next or previous keyword and, if no next link was found, span elements whose
 * onclick script carries a path. Relative links are resolved against the page url, and hosts on
 * the blacklist get no links at all.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import android.net.Uri;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.streamplayer.utility.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * 解析网页得到的正文、标题及上下页链接
 */

public class HMWebFallback {

    /**
     * Hosts for which link parsing is skipped entirely; they are compared exactly against the host
     * that Uri.parse returns, so another subdomain of the same site is not covered.
     */
    private static final String[] CHAPTER_LIST_BLACK_ARRAY = new String[] {
            "m.w23us.com",
            "m.dibaqu.vip"
    };
    private static final List<String> CHAPTER_LIST_BLACK_LIST = Arrays.asList(CHAPTER_LIST_BLACK_ARRAY);

    /**
     * Instances are only created by parse, and only after extraction succeeds.
     */
    private HMWebFallback(){}

    /**
     * Absolute URLs set by parseUrls; they stay null when nothing matches, when the host is
     * blacklisted or when parsing throws.
     */
    public String mPrevPageUrl;
    public String mNextPageUrl;
    public String mCatalogUrl;
    public String mTitle;
    public String mContent;

    /**
     * Callers must null-check the result, because null is returned both when extraction fails and
     * when the extracted text is blank.
     */
    public static HMWebFallback parse(String url, String html) {
        HtmlUtils.Article result = HtmlUtils.extractHtmlSafe(html);
        HMWebFallback resultFallback = null;
        if (result != null && StringUtils.isNotBlank(result.getText())) {
            resultFallback = new HMWebFallback();
            resultFallback.mContent = result.getText();
            resultFallback.mTitle = result.getTitle();
            parseUrls(resultFallback, url, html);
        }
        return resultFallback;
    }

    /**
     * Exact match on direct children only: true when a text node's trimmed text equals one of the
     * keywords; element children are not descended into.
     */
    private static boolean contains(List<Node> elements, List<String> target) {
        if (!ListUtils.isEmpty(elements)) {
            for (Node node : elements) {
                if (node instanceof TextNode) {
                    String text = ((TextNode) node).text();
                    if (text != null && target.contains(text.trim())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks all descendants depth-first and returns true at the first text node that contains any
     * keyword as a substring. For example, <a><span>下一章 &gt;</span></a> matches through the span's
     * text. Breaking on the first true keeps a later false child from overwriting the result.
     */
    private static boolean contains(Element root, List<String> target) {
        boolean result = false;
        if (root != null) {
            List<Node> childNodes = root.childNodes();
            if (!ListUtils.isEmpty(childNodes)) {
                for (Node node : childNodes) {
                    if (node instanceof Element) {
                        result = contains((Element) node, target);
                    } else if (node instanceof TextNode) {
                        String text = ((TextNode) node).text();
                        if (text != null && containsText(target, text)) {
                            result = true;
                        }
                    }
                    if (result) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Substring test, so the text "返回目录" also matches the keyword "目录". Blank text or an empty
     * keyword list gives false.
     */
    private static boolean containsText(List<String> targets, String conform) {
        boolean result = false;
        if (!StringUtil.isEmptyOrWhiteBlack(conform) && !ListUtils.isEmpty(targets)) {
            for (String target : targets) {
                if (conform.contains(target)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private static void parseUrls(HMWebFallback resultFallback, String url, String html) {
        try {
            String hostName = Uri.parse(url).getHost();
            if (CHAPTER_LIST_BLACK_LIST.contains(hostName)) {
                return;
            }
            List<String> nextPatterns = Arrays.asList("下一页", "下一章", "下章", "下一篇", "下篇");
            List<String> prevPatterns = Arrays.asList("上一页", "上一章", "上章", "上一篇", "上篇");
            List<String> catalogPatterns = Arrays.asList("目录", "返回目录");
            Document document = Jsoup.parse(html);
            // jsoup's ~= is a regex find on the style value, so "display:none" and "display:
            // none" match anywhere in the attribute, but a space before the colon does not.
            // Removing these elements keeps hidden links from being picked.
            Elements elements = document.select("*[style~=display:( )*none]");
            elements.remove();
            Elements aElements = document.select("a");
            // The first matching anchor wins for each direction because a field that is already
            // non-blank is skipped. The flags are read at the top of each pass, so the loop breaks
            // one pass after both links are found.
            for (Element a : aElements) {
                boolean getNext = StringUtils.isNotBlank(resultFallback.mNextPageUrl);
                boolean getPrev = StringUtils.isNotBlank(resultFallback.mPrevPageUrl);
                boolean getCatalog = StringUtils.isNotBlank(resultFallback.mCatalogUrl);

                // Because of the else-if, an anchor that matches the next keywords is never tested
                // for the previous keywords, even when its href is empty.
                if (!getNext && contains(a, nextPatterns)) {
                    String link = a.attr("href");
                    // An empty href leaves the field unset, so a later anchor can still fill it.
                    if (link != null && link.trim().length() > 0) {
                        // coverHref rewrites the path on the one special host, and toABSUrl then
                        // resolves the result against the page url.
                        resultFallback.mNextPageUrl = StringUtils.toABSUrl(url, coverHref(url, link));
                    }
                } else if (!getPrev && contains(a, prevPatterns)) {
                    String link = a.attr("href");
                    if (link != null && link.trim().length() > 0) {
                        resultFallback.mPrevPageUrl = StringUtils.toABSUrl(url, coverHref(url, link));
                    }
                }
                if (getNext && getPrev) {
                    break;
                }
            }

            // The span fallback runs only when anchors gave no next link; a missing previous link
            // can also be filled here.
            if (StringUtil.isEmptyOrWhiteBlack(resultFallback.mNextPageUrl)) {
                Elements spanElements = document.select("span");
                for (Element span : spanElements) {
                    boolean getNext = StringUtils.isNotBlank(resultFallback.mNextPageUrl);
                    boolean getPrev = StringUtils.isNotBlank(resultFallback.mPrevPageUrl);
                    boolean getCatalog = StringUtils.isNotBlank(resultFallback.mCatalogUrl);
                    if (!getNext && contains(span, nextPatterns)) {
                        // Spans carry their target in the onclick script rather than in an href,
                        // so the path is cut out of that script.
                        String onclick = span.attr("onclick");
                        if (onclick != null && onclick.trim().length() > 0) {
                            resultFallback.mNextPageUrl = StringUtils.toABSUrl(url, getHrefInSpanClick(onclick));
                        }
                    } else if (!getPrev && contains(span, prevPatterns)) {
                        String onclick = span.attr("onclick");
                        if (onclick != null && onclick.trim().length() > 0) {
                            resultFallback.mPrevPageUrl = StringUtils.toABSUrl(url, getHrefInSpanClick(onclick));
                        }
                    }
                    if (getNext && getPrev) {
                        break;
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 从span的onclick脚本中截取从第一个"/"到最后一个"html"结尾的链接
     */
    private static String getHrefInSpanClick(String onclick) {
        // Example: for "go('/b/12.html')", the first "/" is at 4 and "html" starts at 10, so
        // endIndex is 13 and substring(4, 14) gives "/b/12.html". A null result comes back when no
        // "/" precedes the end.
        String result = null;
        if (!StringUtil.isEmptyOrWhiteBlack(onclick)) {
            int startIndex = onclick.indexOf("/");
            int endIndex = onclick.lastIndexOf("html") + 3;
            if (startIndex >= 0 && endIndex > 0 && endIndex > startIndex) {
                result = onclick.substring(startIndex, endIndex + 1);
            }
        }
        return result;
    }

    /**
     * 修改href,适配特殊情况
     */
    private static String coverHref(String url, String href) {
        // Returns null when either url or href is blank; otherwise href is returned unchanged
        // except for the one host rewritten below.
        String result = null;
        if (!StringUtil.isEmptyOrWhiteBlack(url) && !StringUtil.isEmptyOrWhiteBlack(href)) {
            // www.lltxt.com 的href形如 xxx_yyy，转换为 /xxx/yyy.html
            if (url.contains("www.lltxt.com")
                    && href.contains("_") && !href.endsWith("html")) {
                // Example: "123_456/" loses its trailing slash, gains a leading one and becomes
                // "/123/456.html". Hrefs without "_" or already ending in "html" are left as they
                // are.
                if (href.endsWith("/")) {
                    href = href.substring(0, href.length() - 1);
                }
                if (!href.startsWith("/")) {
                    href = "/" + href;
                }
                href = href.replace("_", "/");
                href = href + ".html";
            }
            result = href;
        }
        return result;
    }
}
