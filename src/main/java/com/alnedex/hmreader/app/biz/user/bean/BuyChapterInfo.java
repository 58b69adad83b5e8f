/*
 * Holds what buying one chapter needs, filled by chainable setters that each return this. Unlike
 * the whole-book variant it carries a list of scopes with a selected index and no charge info.
 * Only vipDiscount is transient, so it drops out when the object is serialized.
 */
package com.alnedex.hmreader.app.biz.user.bean;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 购买一个章节：书、章节及其价格、用户余额
 */
public class BuyChapterInfo implements Serializable {

    public Book book;
    public TextChapter textChapter;
    public float balance;
    public int vouBalance;
    public int vipStatus;
    public transient DiscountInfo vipDiscount;
    public List<Integer> scopes;
    /**
     * selIndex is stored as given; nothing here checks it against the size of scopes.
     */
    public int selIndex;

    public BuyChapterInfo setBook(Book book) {
        this.book = book;
        return this;
    }

    public BuyChapterInfo setTextChapter(TextChapter textChapter) {
        this.textChapter = textChapter;
        return this;
    }

    /**
     * A null wallet keeps the previous balances, which on a fresh object are 0 and 0.
     */
    public BuyChapterInfo setBalance(BalanceInfo wallet) {
        if (wallet != null) {
            balance = wallet.balance;
            vouBalance = wallet.vouBalance;
        }
        return this;
    }

    public BuyChapterInfo setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
        return this;
    }

    public BuyChapterInfo setVipDiscount(DiscountInfo vipDiscount) {
        this.vipDiscount = vipDiscount;
        return this;
    }

    public BuyChapterInfo setScopes(List<Integer> scopes) {
        this.scopes = scopes;
        return this;
    }

    public BuyChapterInfo setSelIndex(int selIndex) {
        this.selIndex = selIndex;
        return this;
    }
}
