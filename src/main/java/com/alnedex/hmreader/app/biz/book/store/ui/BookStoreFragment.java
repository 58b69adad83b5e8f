/*
 * Hosts the store's web page: the layout provides a container, and a BrowserFragment for the store
 * url is added to it as a child on first creation.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.AppUrls;

/**
 * 书城：在浏览器页中显示服务器的书城页面
 */
public class BookStoreFragment extends Fragment {

    /** The host of the store, given by whoever creates it. */
    public interface BookStoreListener {
    }

    private BookStoreListener bookStoreListener;

    public static BookStoreFragment newInstance() {
        return new BookStoreFragment();
    }

    public void setBookStoreListener(BookStoreListener listener) {
        this.bookStoreListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the book_store_page container that the child page is added to.
        return inflater.inflate(R.layout.fragment_book_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the page comes back by itself when the fragment is restored
        if (savedInstanceState == null) {
            // Adding again on restore would put a second browser page over the restored one in the
            // same container.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.book_store_page, BrowserFragment.newInstance(AppUrls.getBookStoreUrl(), null))
                    .commit();
        }
    }
}
