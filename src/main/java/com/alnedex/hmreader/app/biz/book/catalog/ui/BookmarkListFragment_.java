/*
 * Inflates the bookmark list layout, binds the list view and its click handling, reads the "book"
 * argument, and then starts the presenter. A tapped row is cast to a Bookmark and passed to
 * jumpToBookmark.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;

/**
 * Subclass of BookmarkListFragment that binds its views and its "book" argument, then starts the
 * presenter. A tap on a bookmark opens the book there.
 */
public final class BookmarkListFragment_ extends BookmarkListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in the inherited view field as well as being returned.
        view = inflater.inflate(R.layout.fragment_bookmark_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Assumes the list's adapter holds Bookmark objects. Any other item type fails the
                // cast.
                jumpToBookmark((Bookmark) parent.getItemAtPosition(position));
            }
        });
        initStateView(view, listView);
        // If there are no arguments, or no "book" entry, book is null. loadBookmarks in
        // BookmarkPresenter returns without loading in that case.
        book = getArguments() == null ? null : (IBook) getArguments().getSerializable("book");
        // Called last, once the list, the state view and the book have all been set.
        initPresenter();
    }
}
