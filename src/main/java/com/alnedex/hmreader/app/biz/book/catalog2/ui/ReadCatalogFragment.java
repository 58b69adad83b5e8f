/*
 * Catalog page for text books on top of TextCatalogFragment. It inflates the shared catalog
 * layout, takes the book and list view, and sends list taps to onItemClicked. When a listener and
 * an adapter are both present, a tap asks the listener to jump to the tapped chapter's index at
 * offset 0. In every other case the parent's handling runs. refreshContent reruns initPresenters
 * once the view exists.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;

/**
 * 文本书目录的页面：加载 fragment_text_catalog，取出书和列表，点一章时交给阅读页的目录监听，
 * 没有监听时打开阅读页
 */
public class ReadCatalogFragment extends TextCatalogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_catalog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        book = (IBook) getArguments().getSerializable("book");
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                onItemClicked(position);
            }
        });
        // State views and presenters are set up only after listView is assigned, since both work
        // on that list.
        initStateView(view, listView);
        initPresenters();
    }

    @Override
    void onItemClicked(int position) {
        // Both are needed: the listener receives the jump, and the adapter, cast to
        // TextCatalogAdapter, supplies the chapter index of the tapped row.
        if (catalogListener != null && listView.getAdapter() != null) {
            TextCatalogAdapter adapter = (TextCatalogAdapter) listView.getAdapter();
            catalogListener.onJump(adapter.getItem(position).getChapterIndex(), 0);
        } else {
            // With no listener or no adapter yet, the parent's click handling takes over.
            super.onItemClicked(position);
        }
    }

    /** Loads the catalog again, so the chapter now being read is marked. */
    @Override
    public void refreshContent() {
        // Without a view there is no list to refill; onViewCreated starts the presenters itself.
        if (getView() != null) {
            initPresenters();
        }
    }
}
