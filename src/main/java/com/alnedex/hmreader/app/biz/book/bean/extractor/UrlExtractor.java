package com.alnedex.hmreader.app.biz.book.bean.extractor;

import com.alnedex.hmreader.app.bean.UrlExtractRule;
import com.alnedex.hmreader.app.biz.book.bean.HMExtractor;
import com.iflytek.lab.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes a value (the book id, the chapter id) out of a page address with a regular expression:
 * its first group, or the whole match when it has none.
 */
public class UrlExtractor implements HMExtractor {

    /** What the value is, one of the WebPlate.RULE_EXTRACT_* codes. */
    public final String mUsage;

    private final Pattern pattern;

    public UrlExtractor(UrlExtractRule rule) {
        this.mUsage = rule.usage;
        this.pattern = Pattern.compile(rule.regx);
    }

    @Override
    public String extract(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        Matcher matcher = pattern.matcher(url);
        if (!matcher.find()) {
            return null;
        }
        return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
    }
}
