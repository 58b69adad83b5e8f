/*
 * Computes a book's catalog addresses for a site whose desktop catalog sits under a "xiaoshuo"
 * path, bucketed by book id. Catalog parsing is left to the inherited implementation.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

/**
 * Function:目录解析实现类
 */
public class FpzwCatalogParser extends BaseCatalogParser{

    @Override
    public void convertCatalogUrl(WebBook book) {
        if (book == null || StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
            return;
        }
        int index = book.parseUrl.lastIndexOf("/");
        if (index <= 0) {
            return;
        }

        int start = 0;
        int end = index + 1;
        book.catalogPhoneUrl = book.parseUrl.substring(start, end);//手机版目录地址
        // t drops the trailing slash so the next split isolates the book id. For one particular
        // mobile host the split is on an underscore instead of a slash.
        String t = book.parseUrl.substring(start, end -1);
        String bookUrl = null;
        if (book.parseUrl.contains("m.qb5200.tw")) {
            index = t.lastIndexOf("_");
        } else {
            index = t.lastIndexOf("/");
        }
        bookUrl = t.substring(start, index +1);

        String target = "book";
        if (book.parseUrl.contains("m.qb5200.tw")) {
            target = "book_";
        }
        if (bookUrl.contains(target)) {
            if (index + 1 <  t.length()) {
                String bookId = t.substring(index + 1);
                // Ids longer than three characters get a bucket made of all but their last three,
                // so ".../book/12345/" becomes ".../xiaoshuo/12/12345/". Shorter ids such as "42"
                // use bucket 0, giving ".../xiaoshuo/0/42/".
                if (bookId.length() > 3) {
                    String u = bookUrl.replace(target, "xiaoshuo/" + bookId.substring(0, bookId.length()-3)
                            + "/" + bookId);
                    book.catalogUrl = resolveUrl(u);
                } else {
                    String u = bookUrl.replace(target, "xiaoshuo/0/" + bookId);
                    book.catalogUrl = resolveUrl(u);
                }
            }
        }
        Log.e("FpzwParseCatalogImpl","convertCatalogWebUrl dsturl = " + book.catalogUrl +
                " phoneUrl = " + book.catalogPhoneUrl);
    }
}
