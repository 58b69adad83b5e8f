/*
 * Shows one author's books in a non-scrolling list. loadBooks hands this fragment to an
 * AuthorBookPresenter as its BookListView. The presenter's onBooksLoaded callback passes the list
 * to showBooks, which either binds a fresh adapter or reveals the empty view.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.widget.NoScrollListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseListFragment;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.presenter.AuthorBookPresenter;
import com.alnedex.hmreader.app.biz.book.reading.view.BookListView;

import java.util.List;

public class AuthorBookFragment extends BaseListFragment implements BookListView {

    NoScrollListView bookListView;

    TextView emptyView;

    BookListAdapter adapter;
    AuthorBookPresenter presenter;
    String authorId;

    /**
     * Returns an AuthorBookFragment_ instance rather than this class, with the id stored under the
     * "authorId" argument key.
     */
    public static AuthorBookFragment newInstance(String authorId){
        AuthorBookFragment fragment = new AuthorBookFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("authorId",authorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each call builds a new presenter and passes authorId plus the fixed strings "1" and "100"
     * through unchanged.
     */
    void loadBooks(){
        presenter = new AuthorBookPresenter(this);
        presenter.loadAuthorBooks(authorId,"1","100");
    }

    /**
     * A non-null list with the list view present always gets a new adapter, even when the list is
     * empty; the empty view is shown only when books is null, or when books is empty and
     * bookListView is null.
     */
    public void showBooks(List<Book> books) {
        if (books != null && bookListView != null) {
            adapter = new BookListAdapter(getContext(), books, R.layout.activity_author_book_list_item);
            bookListView.setAdapter(adapter);
        } else if (books == null || books.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBooksLoaded(List<Book> books) {
        showBooks(books);
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onError() {

    }
}
