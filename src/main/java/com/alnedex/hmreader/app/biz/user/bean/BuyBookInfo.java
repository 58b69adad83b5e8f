/*
 * Collects what a whole-book purchase needs through chainable setters, each returning this, so one
 * can be built in a single expression. Book, chapter, balances, VIP status and start chapter are
 * serialized with it. The VIP discount and both charge-info objects are transient, so they are
 * lost whenever the object is serialized and read back, and must be set again afterwards.
 */
package com.alnedex.hmreader.app.biz.user.bean;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;

import java.io.Serializable;

/**
 * 购买整本书：书及其价格、用户余额
 */
public class BuyBookInfo implements Serializable {

    public Book book;
    public TextChapter textChapter;
    public float balance;
    public int vouBalance;
    public int vipStatus;
    public int startChapterId;
    public transient DiscountInfo vipDiscount;
    public transient EpubChargeInfo bookChargeInfo;
    public transient EpubChargeInfo ePubChargeInfo;

    public BuyBookInfo setBook(Book book) {
        this.book = book;
        return this;
    }

    public BuyBookInfo setTextChapter(TextChapter textChapter) {
        this.textChapter = textChapter;
        return this;
    }

    /**
     * A null wallet leaves balance and vouBalance as they were (0 and 0 on a new object); the
     * wallet's vt9Balance is not copied.
     */
    public BuyBookInfo setBalance(BalanceInfo wallet) {
        if (wallet != null) {
            balance = wallet.balance;
            vouBalance = wallet.vouBalance;
        }
        return this;
    }

    public BuyBookInfo setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
        return this;
    }

    public BuyBookInfo setStartChapterId(int startChapterId) {
        this.startChapterId = startChapterId;
        return this;
    }

    public BuyBookInfo setVipDiscount(DiscountInfo vipDiscount) {
        this.vipDiscount = vipDiscount;
        return this;
    }

    public BuyBookInfo setBookChargeInfo(EpubChargeInfo bookChargeInfo) {
        this.bookChargeInfo = bookChargeInfo;
        return this;
    }

    public BuyBookInfo setEPubChargeInfo(EpubChargeInfo ePubChargeInfo) {
        this.ePubChargeInfo = ePubChargeInfo;
        return this;
    }
}
