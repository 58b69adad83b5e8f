package com.iflytek.lab.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Html helpers for the page parsers: cleaning a page before XPath queries and extracting the
 * article text of a page.
 */
public class HtmlUtils {

    private static final String TAG = "HtmlUtils";

    /** Elements that never hold article text. */
    private static final String NON_CONTENT = "script,style,noscript,iframe,form,nav,header,footer,select,button,input,textarea,head";

    /** Elements whose text starts and ends a line. */
    private static final String[] BLOCK_TAGS = {"p", "div", "br", "h1", "h2", "h3", "h4", "h5", "h6", "li", "tr", "section", "article"};

    /**
     * The article of a page: its main text, paragraphs on lines of their own, and the page title.
     */
    public static class Article {
        private final String text;
        private final String title;

        public Article(String text, String title) {
            this.text = text;
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * The page as a whole, well-formed html document without comments, so that XPath queries
     * from "/body" find the page's nodes. Html from the WebView lacks the html element itself.
     */
    public static String processHtml(String html) {
        if (html == null) {
            return "";
        }
        Document document = Jsoup.parse(html);
        removeComments(document);
        return document.outerHtml();
    }

    private static void removeComments(Node node) {
        List<Node> children = new ArrayList<>(node.childNodes());
        for (Node child : children) {
            if (child instanceof Comment) {
                child.remove();
            } else {
                removeComments(child);
            }
        }
    }

    /**
     * The article of the page, or null when the html is blank, holds no text or can't be parsed.
     */
    public static Article extractHtmlSafe(String html) {
        try {
            return extractHtml(html);
        } catch (Throwable t) {
            Logging.e(TAG, "extractHtml failed", t);
            return null;
        }
    }

    /**
     * The element with the most text of its own (its text nodes and the text of its paragraph
     * children, less link text) is taken as the article.
     */
    private static Article extractHtml(String html) {
        if (StringUtils.isBlank(html)) {
            return null;
        }
        Document document = Jsoup.parse(html);
        String title = document.title();
        document.select(NON_CONTENT).remove();
        document.select("*[style~=display:\\s*none]").remove();
        Element best = null;
        int bestScore = 0;
        for (Element element : document.body().getAllElements()) {
            int score = scoreOf(element);
            if (score > bestScore) {
                bestScore = score;
                best = element;
            }
        }
        if (best == null) {
            return null;
        }
        String text = getText(best);
        return StringUtils.isBlank(text) ? null : new Article(text, title == null ? null : title.trim());
    }

    /** The element's text, each paragraph or line break on a line of its own. */
    public static String getText(Element element) {
        StringBuilder sb = new StringBuilder();
        appendText(element, sb);
        return cleanLines(sb.toString());
    }

    private static int scoreOf(Element element) {
        int score = 0;
        for (Node node : element.childNodes()) {
            if (node instanceof TextNode) {
                score += ((TextNode) node).text().trim().length();
            } else if (node instanceof Element) {
                Element child = (Element) node;
                if ("p".equals(child.tagName()) || "span".equals(child.tagName()) || "font".equals(child.tagName())) {
                    score += child.text().length() - child.select("a").text().length();
                }
            }
        }
        return score;
    }

    private static void appendText(Node node, StringBuilder sb) {
        if (node instanceof TextNode) {
            sb.append(((TextNode) node).text());
        } else if (node instanceof Element) {
            boolean block = StringUtils.isIn(((Element) node).tagName(), BLOCK_TAGS);
            if (block) {
                sb.append('\n');
            }
            for (Node child : node.childNodes()) {
                appendText(child, sb);
            }
            if (block) {
                sb.append('\n');
            }
        }
    }

    /** Each line trimmed (also of non-breaking and full-width spaces), blank lines dropped. */
    private static String cleanLines(String text) {
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n")) {
            String trimmed = line.replace('\u00A0', ' ').replace('\u3000', ' ').trim();
            if (trimmed.length() > 0) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(trimmed);
            }
        }
        return sb.toString();
    }
}
