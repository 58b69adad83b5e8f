package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

/**
 * 站点规则中的网址提取规则，见 WebPlate.urlExtractRules
 */
@Keep
public class UrlExtractRule {

    /** What the value is, one of the WebPlate.RULE_EXTRACT_* codes. */
    public String usage;

    /** Regular expression on the address; its first group is the value. */
    public String regx;
}
