/*
 * Inflates the author-book layout and binds the list and empty views; onViewCreated then reads the
 * author id and loads the author's books.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.iflytek.lab.widget.NoScrollListView;

/**
 * Subclass of AuthorBookFragment that binds its views and its "authorId" argument, then loads the
 * author's books.
 */
public final class AuthorBookFragment_ extends AuthorBookFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_author_book, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bookListView = (NoScrollListView) view.findViewById(R.id.book_list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        // authorId stays null when the fragment was created without arguments.
        authorId = getArguments() == null ? null : getArguments().getString("authorId");
        // loadBooks is called only after both views and the id have been assigned.
        loadBooks();
    }
}
