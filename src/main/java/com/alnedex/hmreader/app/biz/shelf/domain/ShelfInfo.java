/*
 * Represents one cell of the bookshelf: showType says which payload is set (book, oppContent,
 * bookGroup or nativeAd), and each typed constructor fills that payload and copies its last-read
 * time. compareTo orders cells by that time, newest first, which is the order BookGroup.sortInfos
 * relies on.
 */
package com.alnedex.hmreader.app.biz.shelf.domain;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alnedex.hmreader.app.ad.kuyin.bean.INativeAd;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import java.io.File;
import java.io.Serializable;

@Keep
public class ShelfInfo implements Serializable, Comparable<ShelfInfo> {

    public static final int TYPE_OPP = 0;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_PLUS = 2;
    public static final int TYPE_LOCAL_BOOK = 3;
    public static final int TYPE_WEB_BOOK = 4;
    public static final int TYPE_BOOK_GROUP = 5;
    public static final int TYPE_GDT_AD = 6;

    public int showType = TYPE_BOOK; //展示类型
    public long lastReadTime;
    public IBook book;
    public OppContent oppContent;
    public BookGroup bookGroup;
    public INativeAd nativeAd;
    public File mLocakBookImageFile;

    /**
     * Leaves every payload null while showType keeps its TYPE_BOOK default, so callers must fill
     * the fields themselves.
     */
    public ShelfInfo() {
    }

    public ShelfInfo(Book book) {
        this.book = book;
        showType = TYPE_BOOK;
        // Requires a non-null progress, or the constructor throws NullPointerException.
        lastReadTime = book.getProgress().getLastReadTime();
    }

    public ShelfInfo(LocalBook localBook) {
        this.book = localBook;
        showType = TYPE_LOCAL_BOOK;
        lastReadTime = localBook.progress.getLastReadTime();
    }


    public ShelfInfo(WebBook webBook) {
        this.book = webBook;
        showType = TYPE_WEB_BOOK;
        lastReadTime = webBook.progress.getLastReadTime();
    }

    public ShelfInfo(OppContent oppContent) {
        this.oppContent = oppContent;
        showType = TYPE_OPP;
        this.lastReadTime = oppContent.lastReadTime;
    }

    public ShelfInfo(BookGroup bookGroup){
        this.bookGroup = bookGroup;
        this.showType = TYPE_BOOK_GROUP;
        // This is a snapshot: books added to the group later do not update it.
        this.lastReadTime = bookGroup.lastReadTime;
    }


    /**
     * lastReadTime stays 0, so an ad sorts after every entry that has a positive time.
     */
    public ShelfInfo(INativeAd nativeAd) {
        this.showType = TYPE_GDT_AD;
        this.nativeAd = nativeAd;
    }


    @Override
    public String toString() {
        return "ShelfInfo{" +
                "lastReadTime=" + lastReadTime +
                ", book=" + book +
                ", showType=" + showType +
                ", oppContent=" + oppContent +
                '}';
    }

    @Override
    public int compareTo(@NonNull ShelfInfo another) {
        // Returns the sign of the difference instead of casting it to int. Example: this=200 and
        // another=100 give 100-200 < 0, so the result is -1 and this entry comes first.
        return another.lastReadTime - this.lastReadTime < 0 ? -1 :
                another.lastReadTime - this.lastReadTime > 0 ? 1 : 0;
    }

    /**
     * Only the three book types qualify; opp, plus, group and ad cells return false.
     */
    public boolean canRenameOrGroup() {
        return showType == TYPE_BOOK || showType == TYPE_LOCAL_BOOK || showType == TYPE_WEB_BOOK;
    }
}
