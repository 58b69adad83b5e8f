package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

public abstract class MobileUrlUtils {
    /**
     * "//m." takes precedence over "//wap.". Any other URL is returned unchanged.
     */
    public static String toWwwUrl(CatalogParser parser, String mobileUrl) {
        String url;
        if (mobileUrl.contains("//m.")) {
            url = mobileUrl.replace("//m.", "//www.");
        } else {
            url = mobileUrl.replace("//wap.", "//www.");
        }
        return url;
    }
}
