package com.alnedex.hmreader.app.biz.book.search.bean;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

/**
 * The book category the search keyword names, with some of its books.
 */
@Keep
public class CategoryKeyword {

    public String firstCategoryId;

    public String secondCategoryId;

    public String thirdCategoryId;

    public List<Book> books;
}
