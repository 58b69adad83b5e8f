package com.alnedex.hmreader.app.biz.book.bean.model;

import com.alnedex.hmreader.app.bean.CrawleRuleDescriptor;
import com.alnedex.hmreader.app.bean.UrlExtractRule;
import com.alnedex.hmreader.app.bean.WebPlate;
import com.alnedex.hmreader.app.biz.book.bean.HMExtractor;
import com.alnedex.hmreader.app.biz.book.bean.extractor.UrlExtractor;
import com.alnedex.hmreader.app.biz.book.bean.extractor.XPathExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One kind of page of a site (book detail, chapter, catalog): the addresses it has and the
 * extractors of its values, keyed by WebPlate.RULE_EXTRACT_* code.
 */
public class WebPlatePattern {

    public final WebPlate mWebPlate;

    /** Values taken from the page's html. */
    public final Map<String, HMExtractor> mHtmlExtractor = new HashMap<>();

    /** Values taken from the page's address. */
    public final List<UrlExtractor> mUrlExtractor = new ArrayList<>();

    private final List<Pattern> urlPatterns = new ArrayList<>();

    private final boolean baiduTCX;

    public WebPlatePattern(WebPlate webPlate, boolean baiduTCX) {
        this.mWebPlate = webPlate;
        this.baiduTCX = baiduTCX;
        if (webPlate.urlMatchRegxs != null) {
            for (String regx : webPlate.urlMatchRegxs) {
                urlPatterns.add(Pattern.compile(regx));
            }
        }
        if (webPlate.urlExtractRules != null) {
            for (UrlExtractRule rule : webPlate.urlExtractRules) {
                mUrlExtractor.add(new UrlExtractor(rule));
            }
        }
        if (webPlate.crawleRuleDescriptor != null) {
            for (Map.Entry<String, CrawleRuleDescriptor> entry : webPlate.crawleRuleDescriptor.entrySet()) {
                if (entry.getValue() != null) {
                    mHtmlExtractor.put(entry.getKey(), new XPathExtractor(entry.getValue().xpath));
                }
            }
        }
    }

    public String getName() {
        return mWebPlate.name;
    }

    public boolean isBookDetail() {
        return WebPlate.TYPE_BOOK_DETAIL.equals(mWebPlate.type);
    }

    public boolean isBookContent() {
        return WebPlate.TYPE_BOOK_CONTENT.equals(mWebPlate.type);
    }

    public boolean isBookHasCatalog() {
        return mWebPlate.hasCatalogCrawle();
    }

    /** Whether the site's pages are read through the Baidu transcoder. */
    public boolean isBaiduTCX() {
        return baiduTCX;
    }

    /** Whether the address is a page of this kind. */
    public boolean isMatch(String url) {
        if (url != null) {
            for (Pattern pattern : urlPatterns) {
                if (pattern.matcher(url).find()) {
                    return true;
                }
            }
        }
        return false;
    }
}
