/*
 * Static front for three in-memory LRU caches: catalogs keyed by book id, text chapters keyed by
 * book and chapter id, and HTML keyed by URL. The outer save methods drop empty input before
 * delegating, so saves made through them never store an empty catalog list, a blank chapter or an
 * empty URL or page. Only the chapter cache can be cleared, and clearCache leaves the other two
 * untouched.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.cache;

import android.annotation.TargetApi;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.catalog.data.cache.CatalogLruCache;
import com.alnedex.hmreader.app.biz.book.catalog.data.cache.HtmlLruCache;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

public class CatalogCache<T extends ICatalogItem> {

    /**
     * The catalog must be non-null because getCatalog is called on it; a catalog with no items is
     * skipped, so any catalog cached earlier for the book is kept.
     */
    public static void saveCatalog(IBook book, ICatalog catalog) {
        if (!ListUtils.isEmpty(catalog.getCatalog())) {
            Logging.d("BookRepository", "更新书籍" + book.desc() + "内存目录数据");
            CatalogDataCache.save(book.getBookId(), catalog);
        }
    }

    /**
     * Returns null when nothing is cached for the book id; the raw ICatalog from CatalogDataCache
     * is returned as ICatalog<T> without a check.
     */
    public static <T extends ICatalogItem> ICatalog<T> loadCatalog(IBook book) {
        return CatalogDataCache.load(book.getBookId());
    }

    /**
     * Evicts chapters only; cached catalogs and HTML remain.
     */
    public static void clearCache() {
        ChapterCache.clear();
    }

    /**
     * A null chapter, or one with blank content, is not stored, so a later load for that key
     * returns null.
     */
    public static void saveChapter(String bookId, String chapterId, TextChapter chapter) {
        if (chapter != null && !StringUtils.isBlank(chapter.content())) {
            ChapterCache.save(bookId, chapterId, chapter);
        }
    }

    public static TextChapter loadChapter(String bookId, String chapterId) {
        return ChapterCache.load(bookId, chapterId);
    }

    /**
     * Both url and html must be non-empty; otherwise nothing is stored.
     */
    public static void saveHtml(String url, String html) {
        if (StringUtil.isNotEmpty(url) && StringUtil.isNotEmpty(html)) {
            HtmlCache.save(url, html);
        }
    }

    public static class CatalogDataCache {

        /**
         * The capacity argument is 5 * 1024 * 1024 = 5242880; its unit follows CatalogLruCache's
         * own sizing.
         */
        private static CatalogLruCache cache = new CatalogLruCache(5 * 1024 * 1024);

        private static String toKey(String bookId) {
            return bookId;
        }

        public static void save(String bookId, ICatalog catalog) {
            String key = toKey(bookId);
            Logging.d("jdoe", "请求目录: 加入缓存");
            cache.put(key, catalog);
        }

        /**
         * Returns the cached catalog even when its item list is empty; the hit log is written only
         * for a non-empty list.
         */
        public static ICatalog load(String bookId) {
            String key = toKey(bookId);
            ICatalog catalog = cache.get(key);
            if (catalog != null && ListUtils.isNotEmpty(catalog.getCatalog())) {
                Logging.d("jdoe", "请求目录: 命中缓存");
            }
            return catalog;
        }
    }

    private static class ChapterCache {

        /**
         * Fully qualified because this nested class has the same simple name as the cache type it
         * wraps.
         */
        private static final com.alnedex.hmreader.app.biz.book.reading.data.cache.ChapterCache cache =
                new com.alnedex.hmreader.app.biz.book.reading.data.cache.ChapterCache(2 * 1024 * 1024);

        /**
         * Example: book "b1" and chapter "7" give the key "b1:7".
         */
        private static String toKey(String bookId, String chapterId) {
            return bookId + ":" + chapterId;
        }

        public static void save(String bookId, String chapterId, TextChapter chapter) {
            String key = toKey(bookId, chapterId);
            Logging.d("jdoe", "请求章节: 加入缓存");
            cache.put(key, chapter);
        }

        public static TextChapter load(String bookId, String chapterId) {
            String key = toKey(bookId, chapterId);
            TextChapter chapter = cache.get(key);
            if (chapter != null) {
                Logging.d("jdoe", "请求章节: 命中缓存");
            }
            return chapter;
        }

        /**
         * Any failure during eviction is discarded, so clearing never throws to the caller.
         */
        public static void clear() {
            try {
                cache.evictAll();
            } catch (Throwable t) {
            }
        }
    }

    @TargetApi(12)
    public static class HtmlCache {
        /**
         * The capacity argument is 2 * 1024 * 1024 = 2097152; its unit follows HtmlLruCache's own
         * sizing.
         */
        private static HtmlLruCache cache = new HtmlLruCache(2 * 1024 * 1024);

        private static String toKey(String url) {
            return url;
        }

        public static void save(String url, String html) {
            String key = toKey(url);
            Logging.d("asmith", "请求目录URL: 加入缓存");
            cache.put(key, html);
        }
    }
}
