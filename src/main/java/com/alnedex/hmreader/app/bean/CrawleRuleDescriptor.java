package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

/**
 * 站点规则中某类页面的抓取描述，见 WebPlate.crawleRuleDescriptor
 */
@Keep
public class CrawleRuleDescriptor {

    /** XPath of the value in the page's html. */
    public String xpath;
}
