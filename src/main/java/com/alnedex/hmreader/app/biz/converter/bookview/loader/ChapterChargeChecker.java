package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.iflytek.epub.model.StreamEPubBook;

/**
 * Whether a chapter of an epub must be bought before it is read or listened to.
 */
public class ChapterChargeChecker {

    /**
     * A local book, or a store book whose whole file is there (status 2), needs nothing. With only
     * the trial file, a chapter past the free ones needs charging, and every chapter does while the
     * charge info is unknown.
     */
    public static boolean needsCharge(IBook book, StreamEPubBook epubBook, int spineIndex, EpubChargeInfo chargeInfo) {
        if (book.getType() == 4 || epubBook.getBookStatus() == 2) {
            return false;
        }
        return chargeInfo == null || spineIndex >= chargeInfo.freeChapterCount;
    }
}
