/*
 * An in-memory LRU cache of catalogs keyed by book id. Its capacity is measured in bytes,
 * estimated from each catalog's item names and chapter indexes. When the total exceeds maxSize,
 * LruCache evicts the least recently used entries.
 */
package com.alnedex.hmreader.app.biz.book.catalog.data.cache;

import android.annotation.TargetApi;
import android.util.LruCache;

import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;

import java.util.List;

/**
 * 内存目录缓存，按书籍ID存放，容量以估算的字节数计
 */
@TargetApi(12)
public class CatalogLruCache extends LruCache<String, ICatalog> {

    public CatalogLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Three bytes per character of each item's name and chapter index, like the chapter cache;
     * an empty catalog counts 1.
     */
    @Override
    protected int sizeOf(String key, ICatalog value) {
        int chars = 0;
        List<?> items = value.getCatalog();
        if (items != null) {
            for (Object item : items) {
                // Items that are not ICatalogItem add nothing to the estimate.
                if (item instanceof ICatalogItem) {
                    ICatalogItem catalogItem = (ICatalogItem) item;
                    chars += length(catalogItem.getName()) + length(catalogItem.getChapterIndex());
                }
            }
        }
        // For example, two items named "第一章" (3 characters) with indexes "1" and "2" (1 character
        // each) give 8 characters, which is 24 bytes. The floor of 1 keeps even an empty catalog
        // counted.
        return Math.max(1, chars * 3);
    }

    private static int length(String s) {
        return s == null ? 0 : s.length();
    }
}
