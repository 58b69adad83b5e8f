/*
 * Says whether a catalog item's chapter is already stored on the device.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter.callback;

import com.alnedex.hmreader.app.biz.book.catalog2.bean.CatalogItem;

/**
 * 目录中的一章是否已下载到本机，供目录标出
 */
public interface ChapterLoadCallback {

    boolean isChapterLoaded(CatalogItem item);
}
