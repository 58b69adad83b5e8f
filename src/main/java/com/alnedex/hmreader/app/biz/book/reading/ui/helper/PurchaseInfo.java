/*
 * Holds the book being bought and the PayCallback told about the purchase; both are final and set
 * only in the constructor.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.helper;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.user.pay.callback.PayCallback;

/**
 * 一次购买：买哪本书，买的过程告诉谁
 */
public class PurchaseInfo {

    public final IBook book;
    public final PayCallback callback;

    public PurchaseInfo(IBook book, PayCallback callback) {
        this.book = book;
        this.callback = callback;
    }
}
