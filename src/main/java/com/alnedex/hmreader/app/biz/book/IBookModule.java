/*
 * Declares the book features that other code calls: showing a book's detail page, building the
 * book store fragment, opening a book to read or to listen, and requesting details as an
 * Observable of ApiResult. As a BizModule, an implementation is also initialised once with the
 * application.
 */
package com.alnedex.hmreader.app.biz.book;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.BizModule;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.store.ui.BookStoreFragment;
import com.alnedex.hmreader.app.rx.ApiResult;

import io.reactivex.Observable;

/**
 * 书籍模块：书籍详情、书城、阅读与听书的入口
 */
public interface IBookModule extends BizModule {

    void showBookDetail(HMBaseActivity activity, String bookId, Bundle extras, String bookCityEntrance);

    BookStoreFragment createBookStore(BookStoreFragment.BookStoreListener listener);

    void readBook(Context context, IBook book, String from, Bundle args);

    void listenBook(Context context, IBook book, String from, Bundle args);

    Observable<ApiResult<BookDetailInfo>> requestBookDetail(String bookId, String recommendType, Object logParams);
}
