package com.alnedex.hmreader.app.biz.config;

import android.net.Uri;

/**
 * Addresses of the H5 book lists of the app's own server: a category and a subject tag.
 */
public class WebUrls {

    /** The books of a category; vipOnly "1" lists VIP books only. */
    public static String build(String firstCategoryId, String secondCategoryId, String thirdCategoryId,
                               String type, String vipOnly) {
        return Uri.parse(ConfigManager.getFullUrl("book/category")).buildUpon()
                .appendQueryParameter("firstCategoryId", firstCategoryId)
                .appendQueryParameter("secondCategoryId", secondCategoryId)
                .appendQueryParameter("thirdCategoryId", thirdCategoryId)
                .appendQueryParameter("type", type)
                .appendQueryParameter("vipOnly", vipOnly)
                .build().toString();
    }

    /** The books of a subject tag; vipOnly "1" lists VIP books only. */
    public static String build(String tag, String type, String vipOnly) {
        return Uri.parse(ConfigManager.getFullUrl("book/tag")).buildUpon()
                .appendQueryParameter("tag", tag)
                .appendQueryParameter("type", type)
                .appendQueryParameter("vipOnly", vipOnly)
                .build().toString();
    }
}
