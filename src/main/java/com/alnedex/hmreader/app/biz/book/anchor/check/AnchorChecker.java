package com.alnedex.hmreader.app.biz.book.anchor.check;

import android.text.TextUtils;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;

/**
 * 书的主播是否换了：与上次为这本书选的主播比较
 */
public class AnchorChecker {

    public static boolean isAnchorChanged(IBook book, VirtualResult result) {
        String saved = AnchorBookStore.getInstance().getAnchorId(book);
        String current = result == null || result.virtualAnchor == null ? null : result.virtualAnchor.id;
        return saved != null && !TextUtils.equals(saved, current);
    }
}
