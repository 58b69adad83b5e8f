/*
 * Validator for a bought chapter. It carries the book, chapter info, paged chapter and purchase
 * parameters to the listener, and accepts the result only if the book is still the same instance.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelChapterParams;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelParams;

public class BuyChapterValidator implements ChapterValidation {

  public final IBook book;
  public final TextChapter chapter;
  public final TextChapterInfo info;
  public final BuyNovelParams params;
  public final BuyNovelChapterParams chapterParams;

  public BuyChapterValidator(Book book, TextChapterInfo info, TextChapter chapter, BuyNovelParams params,
      BuyNovelChapterParams chapterParams) {
    this.book = book;
    this.chapter = chapter;
    this.info = info;
    this.params = params;
    this.chapterParams = chapterParams;
  }

  @Override
  public int getValidationType() {
    // Type 1 marks the purchase path; ChapterValidator returns 0 for a normal load.
    return 1; //章节购买
  }

  @Override
  public boolean validate(IBook srcBook, ICatalogItem srcInfo) {
    // Compares by reference, so an equal but different book instance still fails.
    if(srcBook != book){
      Logging.e("reader_dev", "书籍已变更，从服务端返回的章节数据不做处理");
      return false;
    }
    return true;
  }
}
