/*
 * Callbacks for a catalog load: start, finish, error code, and the loaded items with the last
 * chapter index and a chapter-load callback.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.listener;

import com.alnedex.hmreader.app.biz.book.catalog2.bean.CatalogItem;
import com.alnedex.hmreader.app.biz.book.reading.presenter.callback.ChapterLoadCallback;

import java.util.List;

public interface CatalogListener {

    void onLoadStart();

    void onFinish();

    void onError(String errorCode);

    void onCatalogLoaded(List<CatalogItem> catalogList, int lastChapterIndex, ChapterLoadCallback callback);
}
