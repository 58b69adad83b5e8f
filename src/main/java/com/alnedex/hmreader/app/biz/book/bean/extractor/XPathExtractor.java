package com.alnedex.hmreader.app.biz.book.bean.extractor;

import com.alnedex.hmreader.app.biz.book.bean.HMExtractor;
import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.lab.util.StringUtils;

import org.jsoup.nodes.Element;

import java.util.List;

import cn.wanghaomiao.xpath.exception.XpathSyntaxErrorException;
import cn.wanghaomiao.xpath.model.JXDocument;

/**
 * Takes the first non-blank node of an XPath query on the page: an element gives its text with
 * paragraphs on lines of their own, an attribute or text() query gives the string.
 */
public class XPathExtractor implements HMExtractor {

    private final String xpath;

    public XPathExtractor(String xpath) {
        this.xpath = xpath;
    }

    @Override
    public String extract(String html) {
        if (StringUtils.isBlank(html) || StringUtils.isBlank(xpath)) {
            return null;
        }
        try {
            List<Object> nodes = new JXDocument(html).sel(xpath);
            for (Object node : nodes) {
                String value = node instanceof Element ? HtmlUtils.getText((Element) node) : String.valueOf(node).trim();
                if (StringUtils.isNotBlank(value)) {
                    return value;
                }
            }
        } catch (XpathSyntaxErrorException e) {
            // a rule the query engine can't read finds nothing
        }
        return null;
    }
}
