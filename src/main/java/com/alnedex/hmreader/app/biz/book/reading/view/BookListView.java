package com.alnedex.hmreader.app.biz.book.reading.view;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

/**
 * A screen that shows a list of books loaded from the server.
 */
public interface BookListView {

    void onBooksLoaded(List<Book> books);

    void onLoading();

    void onLoaded();

    void onError();
}
