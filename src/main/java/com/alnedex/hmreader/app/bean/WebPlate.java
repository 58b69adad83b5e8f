/*
 * Describes one section of a web site: its name, a type code for detail, content or catalog pages,
 * a list of URL match patterns, URL extraction rules and crawl-rule descriptors keyed by type.
 * isInvalidPage rejects any type outside the three page types, and hasCatalogCrawle checks for a
 * catalog descriptor.
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import com.iflytek.lab.util.StringUtils;

import java.util.List;
import java.util.Map;

@Keep
public class WebPlate {

    public String name;

    public String isDynamicPlate;

    public String type;

    public List<String> urlMatchRegxs;

    public static final String TYPE_NONE = "0";
    public static final String TYPE_BOOK_DETAIL = "1";
    public static final String TYPE_BOOK_CONTENT = "2";
    public static final String TYPE_BOOK_CATALOG = "3";

    public static final String[] VALID_PLATE_TYPE = new String[]{
            TYPE_BOOK_DETAIL, TYPE_BOOK_CONTENT, TYPE_BOOK_CATALOG
    };

    public static final String RULE_EXTRACT_NONE = "0";
    public static final String RULE_EXTRACT_BOOKNAME = "1";
    public static final String RULE_EXTRACT_COVER = "2";
    public static final String RULE_EXTRACT_CATALOG = "3";
    public static final String RULE_EXTRACT_PREV_CHAPTER = "4";
    public static final String RULE_EXTRACT_NEXT_CHAPTER = "5";
    public static final String RULE_EXTRACT_PREV_PAGE = "6";
    public static final String RULE_EXTRACT_NEXT_PAGE = "7";
    public static final String RULE_EXTRACT_CONTENT = "8";
    public static final String RULE_EXTRACT_CHAPTER_NAME = "9";
    public static final String RULE_EXTRACT_BOOK_ID = "10";
    public static final String RULE_EXTRACT_CHAPTER_ID = "11";

    public List<UrlExtractRule> urlExtractRules;

    public Map<String, CrawleRuleDescriptor> crawleRuleDescriptor;

    /**
     * TYPE_NONE "0" is missing from VALID_PLATE_TYPE, so a plate of that type counts as invalid,
     * and so does an unknown code such as "4".
     */
    public boolean isInvalidPage() {
        return !StringUtils.isIn(type, VALID_PLATE_TYPE);
    }

    public boolean isDynamicPlate() {
        return "1".equals(isDynamicPlate);
    }

    /**
     * A null map gives false; the key checked is the plate type TYPE_BOOK_CATALOG, "3".
     */
    public boolean hasCatalogCrawle() {
        return crawleRuleDescriptor != null
                && crawleRuleDescriptor.containsKey(TYPE_BOOK_CATALOG);
    }
}
