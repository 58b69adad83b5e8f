package com.alnedex.hmreader.app.biz.common.share;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.iflytek.lab.util.StringUtils;

/**
 * 分享书籍时的描述文字
 */
public class ShareTextBuilder {

    private static final int MAX_DESCRIPTION = 60;

    /**
     * The book's name and author followed by the start of its description; the position in the
     * book (chapterIndex, offset) does not change the text.
     */
    public static String build(int chapterIndex, int offset, IBook book) {
        String description = book.getDescription();
        if (StringUtils.isBlank(description)) {
            description = "";
        } else if (description.length() > MAX_DESCRIPTION) {
            description = description.substring(0, MAX_DESCRIPTION) + "…";
        }
        String author = StringUtils.isBlank(book.getAuthor()) ? "" : book.getAuthor();
        return HMApp.getApp().getString(R.string.share_book_text, book.getName(), author, description);
    }
}
