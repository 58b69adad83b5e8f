/*
 * Check on a loaded chapter, with a type number telling which load path produced it.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;

public interface ChapterValidation {

  int getValidationType();

  boolean validate(IBook book, ICatalogItem info);
}
