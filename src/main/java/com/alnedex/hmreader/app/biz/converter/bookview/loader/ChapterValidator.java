/*
 * Validator for a normal chapter load. The caller sets the public book and chapter fields, and
 * validate accepts only when the book is the same instance and the chapter indexes are equal.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

public class ChapterValidator implements ChapterValidation {

  public TextChapter chapter;
  public IBook book;

  @Override
  public int getValidationType() {
    return 0; //普通加载
  }

  @Override
  public boolean validate(IBook srcBook, ICatalogItem srcInfo) {
    if(srcBook != book){
      Logging.e("reader_dev", "书籍已变更，从服务端返回的章节数据不做处理");
      return false;
    }
    // Compared with equals, since getChapterIndex returns an object rather than a primitive.
    if (!srcInfo.getChapterIndex().equals(chapter.getChapterInfo().getChapterIndex())) {
      Logging.e("reader_dev", "返回的章节index和请求的章节index不一致，请联系一下服务端同事");
      return false;
    }
    return true;
  }
}
