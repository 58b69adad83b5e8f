/*
 * Book details from the server; only the book is carried.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import com.alnedex.hmreader.app.bean.Book;

/**
 * 服务器返回的书籍详情
 */
public class BookDetailInfo {

    public Book book;

    public Book getBook() {
        return book;
    }
}
