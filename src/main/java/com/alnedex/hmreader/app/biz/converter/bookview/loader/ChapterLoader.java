/*
 * Common contract for chapter loaders: load a chapter with caller data echoed back, supply the
 * catalog, and release when finished.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;

public interface ChapterLoader {

  void loadChapter(IBook book, ICatalogItem chapter, Object extraInfo);

  void setCatalog(ICatalog catalog);

  void release();

}
