/*
 * Splits one XHTML document into paragraphs of styled text runs and images for the page layout.
 * parse builds a fresh parser, walks the body depth first with a Style that each element copies
 * and adjusts, and flushes the last open paragraph. Text and images go into the open paragraph,
 * created on demand; block tags and br close it, and closing drops paragraphs with no image and
 * only blank text. Image sources become paths from the package root using the directory of the
 * parsed file.
 */
package com.iflytek.epub.reader.xhtml;

import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 把一个 XHTML 文件分成段落：块级标签和换行开始新段落，文字按所在标签带上粗体、斜体、下划线、
 * 删除线、字号和链接，图片按在 epub 包中的路径记下
 */
public class XhtmlParser {

    /**
     * Entering and leaving any of these closes the open paragraph, so their content never joins
     * the text around them.
     */
    private static final Set<String> BLOCK_TAGS = new HashSet<>(Arrays.asList(
            "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "blockquote", "section", "article",
            "tr", "dd", "dt", "pre", "header", "footer", "aside", "figure", "figcaption", "table", "ul", "ol"));
    /**
     * The whole subtree of these is ignored, text included.
     */
    private static final Set<String> SKIP_TAGS = new HashSet<>(Arrays.asList("head", "script", "style", "title"));

    private final String basePath;
    /**
     * Closed paragraphs in document order; current is the open one, null until text or an image
     * needs it.
     */
    private final List<HMParagraph> paragraphs = new ArrayList<>();
    private HMParagraph current;

    /**
     * @param basePath 本文件在 epub 包中所在的目录，以 "/" 结尾或为空
     */
    private XhtmlParser(String basePath) {
        this.basePath = basePath;
    }

    /**
     * The paragraphs of the page in reading order, empty ones left out.
     *
     * @param filePath 文件在 epub 包中的路径，用来解析图片的相对路径
     */
    public static List<HMParagraph> parse(String html, String filePath) {
        // The base is everything up to the last slash: "OEBPS/Text/ch1.xhtml" gives "OEBPS/Text/",
        // and a null path or one without a slash gives "".
        int slash = filePath == null ? -1 : filePath.lastIndexOf('/');
        String base = slash >= 0 ? filePath.substring(0, slash + 1) : "";
        // A new parser per call, because paragraphs and current carry the parse state.
        XhtmlParser parser = new XhtmlParser(base);
        Document document = Jsoup.parse(html);
        Element body = document.body();
        // Falls back to the whole document when there is no body.
        parser.walk(body != null ? body : document, new Style());
        // Flushes the paragraph still open after the last node.
        parser.closeParagraph();
        return parser.paragraphs;
    }

    /** 文字样式，随标签嵌套向下传 */
    private static class Style {
        boolean bold;
        boolean italic;
        boolean underline;
        boolean strike;
        boolean pre;
        /**
         * Multiplied by sup and sub, so nested ones compound to 0.6 then 0.36; a heading sets it
         * outright.
         */
        float scale = 1f;
        String link;
        /**
         * Name of the innermost enclosing element, passed on with each text run; "" for text
         * directly under the root.
         */
        String tag = "";
        boolean heading;

        /**
         * Each element gets its own copy, so its changes reach only its descendants, not its
         * siblings or parent.
         */
        Style copy() {
            Style s = new Style();
            s.bold = bold;
            s.italic = italic;
            s.underline = underline;
            s.strike = strike;
            s.pre = pre;
            s.scale = scale;
            s.link = link;
            s.tag = tag;
            s.heading = heading;
            return s;
        }
    }

    private void walk(Node node, Style style) {
        for (Node child : node.childNodes()) {
            if (child instanceof TextNode) {
                // getWholeText keeps the node's whitespace as it is, which pre text relies on.
                addText(((TextNode) child).getWholeText(), style);
            } else if (child instanceof Element) {
                Element element = (Element) child;
                String tag = element.tagName().toLowerCase();
                if (SKIP_TAGS.contains(tag)) {
                    continue;
                }
                // A br ends the paragraph, so text after it, even inside the same block, starts a
                // new one.
                if ("br".equals(tag)) {
                    closeParagraph();
                    continue;
                }
                if ("img".equals(tag) || "image".equals(tag)) {
                    // Takes src, else xlink:href, else href; attr gives "" when absent, so an
                    // image with none of them is skipped.
                    String src = element.hasAttr("src") ? element.attr("src")
                            : element.hasAttr("xlink:href") ? element.attr("xlink:href") : element.attr("href");
                    if (src.length() > 0) {
                        HMImageElement image = new HMImageElement(resolve(src));
                        image.setLink(style.link);
                        // Images join the open paragraph like text and carry the enclosing link;
                        // their children are not walked.
                        paragraph().elements.add(image);
                    }
                    continue;
                }
                Style childStyle = style.copy();
                childStyle.tag = tag;
                applyTag(tag, element, childStyle);
                boolean block = BLOCK_TAGS.contains(tag);
                if (block) {
                    closeParagraph();
                }
                walk(element, childStyle);
                if (block) {
                    closeParagraph();
                }
            }
        }
    }

    private static void applyTag(String tag, Element element, Style style) {
        switch (tag) {
            case "b":
            case "strong":
            case "th":
                style.bold = true;
                break;
            case "i":
            case "em":
            case "cite":
                style.italic = true;
                break;
            case "u":
            case "ins":
                style.underline = true;
                break;
            case "s":
            case "strike":
            case "del":
                style.strike = true;
                break;
            case "sup":
            case "sub":
                style.scale = style.scale * 0.6f;
                break;
            case "pre":
                style.pre = true;
                break;
            case "a":
                if (element.hasAttr("href")) {
                    // The innermost a with an href wins; one without href keeps the outer link.
                    style.link = element.attr("href");
                }
                break;
            case "h1":
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6":
                // h1 is 1.5 times the body text, down to h6 at the body size.
                style.scale = 1.5f - (tag.charAt(1) - '1') * 0.1f;
                style.bold = true;
                style.heading = true;
                break;
            default:
                break;
        }
    }

    private void addText(String text, Style style) {
        if (!style.pre) {
            // Outside pre, runs of whitespace and no-break spaces become one space, and a leading
            // space is dropped at a paragraph start or after a space or image: "a " then " b"
            // leave "a b".
            text = text.replaceAll("[\\s\\u00a0]+", " ");
            if (current == null || lastCharIsSpaceOrEmpty()) {
                text = trimStart(text);
            }
        }
        // Whitespace-only text at a paragraph start ends up empty and creates no paragraph.
        if (text.length() == 0) {
            return;
        }
        HMPlainTextElement element = new HMPlainTextElement(text, style.tag);
        element.bold = style.bold;
        element.italic = style.italic;
        element.underline = style.underline;
        element.strikeThrough = style.strike;
        element.fontScale = style.scale;
        element.setLink(style.link);
        HMParagraph paragraph = paragraph();
        paragraph.elements.add(element);
        // One heading run marks the whole paragraph, which the layout then leaves unindented.
        if (style.heading) {
            paragraph.heading = true;
        }
    }

    /**
     * Only called with current set; an empty paragraph or a last element that is not text counts
     * as a boundary.
     */
    private boolean lastCharIsSpaceOrEmpty() {
        if (current.elements.isEmpty()) {
            return true;
        }
        Object last = current.elements.get(current.elements.size() - 1);
        if (!(last instanceof HMPlainTextElement)) {
            return true;
        }
        String text = ((HMPlainTextElement) last).getText();
        return text.isEmpty() || text.charAt(text.length() - 1) == ' ';
    }

    private static String trimStart(String text) {
        int i = 0;
        while (i < text.length() && text.charAt(i) == ' ') {
            i++;
        }
        return text.substring(i);
    }

    private HMParagraph paragraph() {
        if (current == null) {
            current = new HMParagraph();
        }
        return current;
    }

    private void closeParagraph() {
        // current is reset either way, so the next text opens a new paragraph.
        if (current != null && !current.isEmpty()) {
            paragraphs.add(current);
        }
        current = null;
    }

    /** 相对路径换成 epub 包中的路径：去掉 #锚点，解开 ./ 和 ../ */
    private String resolve(String src) {
        // Example: base "OEBPS/Text/" and "../Images/a%20b.jpg#x" become "OEBPS/Text/../Images/a
        // b.jpg", then "OEBPS/Images/a b.jpg".
        int hash = src.indexOf('#');
        if (hash >= 0) {
            src = src.substring(0, hash);
        }
        try {
            // A literal plus is escaped first, since URLDecoder would turn it into a space; on
            // failure the string stays encoded.
            src = URLDecoder.decode(src.replace("+", "%2B"), "UTF-8");
        } catch (Exception ignored) {
            // kept as it is
        }
        // A leading slash means the package root, ignoring basePath.
        String path = src.startsWith("/") ? src.substring(1) : basePath + src;
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || ".".equals(part)) {
                continue;
            }
            // A ".." at the root is dropped instead of going above the package.
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
