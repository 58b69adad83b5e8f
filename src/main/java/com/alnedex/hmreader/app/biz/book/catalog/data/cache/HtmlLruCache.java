package com.alnedex.hmreader.app.biz.book.catalog.data.cache;

import android.annotation.TargetApi;
import android.util.LruCache;

/**
 * 内存网页缓存，按网址存放网页源码，容量以估算的字节数计
 */
@TargetApi(12)
public class HtmlLruCache extends LruCache<String, String> {

    public HtmlLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Three bytes per character, like the chapter cache; an empty page counts 1.
     */
    @Override
    protected int sizeOf(String key, String value) {
        return Math.max(1, value.length() * 3);
    }
}
