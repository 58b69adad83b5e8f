/*
 * Loads one page of an author's other books through AuthorApi and forwards the request's start,
 * response, failure and finish callbacks, one to one, to a BookListView. A failure reaches the
 * view only as onError, without the exception.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.data.remote.AuthorApi;
import com.alnedex.hmreader.app.biz.book.reading.view.BookListView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * 作者的其他作品：从服务器分页取得
 */
public class AuthorBookPresenter {

    private final BookListView view;
    private final AuthorApi authorApi = new AuthorApi();

    public AuthorBookPresenter(BookListView view) {
        this.view = view;
    }

    /**
     * The page number and size are passed on as the strings given.
     */
    public void loadAuthorBooks(String authorId, String pageNum, String pageSize) {
        authorApi.getAuthorBooks(authorId, pageNum, pageSize, new ActionCallback<List<Book>>() {
            @Override
            public void onStart() {
                view.onLoading();
            }

            @Override
            public void onResponse(List<Book> result) {
                view.onBooksLoaded(result);
            }

            @Override
            public void onFailure(IflyException e) {
                view.onError();
            }

            @Override
            public void onFinish() {
                view.onLoaded();
            }
        });
    }
}
