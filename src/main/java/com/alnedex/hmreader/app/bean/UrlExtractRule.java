package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

/**
 * 站点规则中的网址提取规则，见 WebPlate.urlExtractRules
 */
@Keep
public class UrlExtractRule {
}
