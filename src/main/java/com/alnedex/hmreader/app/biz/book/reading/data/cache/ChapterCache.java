/*
 * An LruCache of text chapters keyed by string, whose budget is measured in estimated bytes of
 * chapter content rather than in entry count.
 */
package com.alnedex.hmreader.app.biz.book.reading.data.cache;

import android.annotation.TargetApi;
import android.util.Log;
import android.util.LruCache;

import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

@TargetApi(12)
public class ChapterCache extends LruCache<String, TextChapter> {

    public ChapterCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, TextChapter value) {
        return chapterSize(key, value);
    }

    protected int chapterSize(String key, TextChapter value) {
        String content = value == null ? null : value.content();
        int size;
        // Without content, LruCache's default sizing applies, which is one unit per entry;
        // otherwise 1,000 characters count as 3,000.
        if (content == null) {
            size = super.sizeOf(key, value);
        } else {
            // estimated as three bytes per character
            size = content.length() * 3;
            Log.d("ChapterCache", "章节内存大小:" + size);
        }
        return size;
    }
}
