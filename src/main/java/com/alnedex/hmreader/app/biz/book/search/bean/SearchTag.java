package com.alnedex.hmreader.app.biz.book.search.bean;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

/**
 * The subject tag the search keyword names, with some of its books.
 */
@Keep
public class SearchTag {

    public List<Book> books;
}
