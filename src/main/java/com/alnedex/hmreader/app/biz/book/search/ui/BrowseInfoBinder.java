/*
 * Fills the detail views of one browse-history row from the stored book whose id matches the
 * browse entry, and hides each view that has no value.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;
import com.iflytek.lab.util.StringUtils;

/**
 * 浏览记录一行的书籍信息：作者、主播、来源站点与有声标记取自书架中的同一本书
 */
public class BrowseInfoBinder {

    /** Each view shows its value, or is hidden when the book has none (or is not stored). */
    public static void bind(Context context, BrowseInfo browseInfo, TextView sourceSite, ImageView audioTag,
                            TextView author, TextView anchor, TextView time) {
        // A null book hides the author, anchor and site views and the audio tag.
        Book book = BookRepository.getInstance().find(browseInfo.getBrowseId());
        show(author, book == null ? null : book.author);
        show(anchor, book == null ? null : book.anchor);
        show(sourceSite, book == null ? null : book.sourceSite);
        // The audio tag shows only when hasAudio is exactly the string "1".
        audioTag.setVisibility(book != null && "1".equals(book.hasAudio) ? View.VISIBLE : View.GONE);
        // The time view stays visible only for a positive time, and its text is not set here.
        time.setVisibility(browseInfo.getTime() > 0 ? View.VISIBLE : View.GONE);
    }

    private static void show(TextView view, String text) {
        // Blank or null text hides the view, so the row leaves no empty gap for it.
        if (StringUtils.isBlank(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }
}
