/*
 * Per-book auto-purchase setting stored by greenDAO with a nullable Long row key. bookId is
 * unique, so the table holds at most one row per book.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 自动购买设置
 */
@Entity
public class AutoBuyInfo {

    @Id
    private Long id;
    /** 书籍ID */
    @Unique
    private String bookId;
    /** 是否自动购买下一章 */
    private boolean autoBuy;

    public AutoBuyInfo() {
    }

    public AutoBuyInfo(Long id, String bookId, boolean autoBuy) {
        this.id = id;
        this.bookId = bookId;
        this.autoBuy = autoBuy;
    }

    /**
     * A missing record counts as off, so a lookup result can be passed straight in.
     */
    public static boolean isAutoBuy(AutoBuyInfo info) {
        return info != null && info.autoBuy;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public boolean getAutoBuy() {
        return this.autoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }
}
