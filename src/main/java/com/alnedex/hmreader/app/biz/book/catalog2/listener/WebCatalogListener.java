/*
 * Callbacks for loading a web book's catalog: start, finish, error code, and the loaded list of
 * chapter infos.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.listener;

import com.alnedex.hmreader.app.bean.WebChapterInfo;

import java.util.List;

public interface WebCatalogListener {

    void onLoadStart();

    void onFinish();

    void onError(String errorCode);

    void onCatalogLoaded(List<WebChapterInfo> catalogList);
}
