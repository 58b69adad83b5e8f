/*
 * Shows the table of contents of an EPub book as a list of entry titles, and a tap asks the
 * catalog listener to jump to that entry's spine position. newInstance puts the book into the
 * arguments, and onViewCreated reads it back, builds the adapter and starts the first load.
 * refreshContent opens the book file on the io scheduler, parsing the catalog if it is not yet
 * parsed. On the main thread it then fills items and the adapter from the same list, so a row's
 * position is also its index in items. A running load is disposed before a new one starts, and
 * again in onDestroy.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.common.epub.BookLoader;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.epub.model.EPubCatalog;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.model.StreamEPubBook;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * EPub 书（类型 3、4）的目录：书中 toc 的各项，点一项跳到它指向的章节
 */
public class LocalCatalogFragment extends BaseWebFragment {

    private IBook book;
    private TextCatalogFragment.OnCatalogListener catalogListener;
    private ListView listView;
    /**
     * Entries in the same order as the adapter's titles, so a clicked row position indexes this
     * list directly.
     */
    private final List<EPubCatalogItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The catalog load in flight, or the last one; it is disposed before a reload and on destroy.
     */
    private Disposable loading;

    /**
     * @param intent   阅读页的 intent，其中 "book" 为要显示目录的书
     * @param readMode 阅读（true）还是听书
     */
    public static LocalCatalogFragment newInstance(Intent intent, boolean readMode, TextCatalogFragment.OnCatalogListener listener) {
        LocalCatalogFragment fragment = new LocalCatalogFragment();
        Bundle arguments = new Bundle();
        // Only the "book" extra of the reading intent is copied into the arguments.
        arguments.putSerializable("book", intent.getSerializableExtra("book"));
        fragment.setArguments(arguments);
        // The listener is kept on this instance only, not in the arguments; while it is null, taps
        // do nothing.
        fragment.catalogListener = listener;
        return fragment;
    }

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
        adapter = new ArrayAdapter<>(view.getContext(), R.layout.item_list_epub_catalog, android.R.id.text1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (catalogListener != null) {
                    // The jump target is spineIndex + 1 at offset 0; for example, an entry with
                    // spineIndex 2 asks for 3.
                    catalogListener.onJump(items.get(position).spineIndex + 1, 0);
                }
            }
        });
        // First load, run once the list and adapter exist, because refreshContent returns early
        // while listView is null.
        refreshContent();
    }

    @Override
    public void refreshContent() {
        // Called before the view is created, or with no book in the arguments, there is nothing to
        // fill.
        if (book == null || listView == null) {
            return;
        }
        // Dropping the earlier load keeps a slower, older result from overwriting the list after
        // this one.
        if (loading != null) {
            loading.dispose();
        }
        // A LocalBook is read from its own path; any other book is read from the downloaded file
        // named after its id, e.g. id "123" gives "123.epub".
        final String path = book instanceof LocalBook ? ((LocalBook) book).getPath()
                : BookCoverFiles.getBookFile(book.getBookId() + ".epub").getPath();
        loading = Observable.fromCallable(new Callable<List<EPubCatalogItem>>() {
            @Override
            public List<EPubCatalogItem> call() throws Exception {
                StreamEPubBook epub = BookLoader.loadBookDefault(path);
                // The catalog is parsed here only when loading did not parse it already.
                if (epub.getCatalog() == null) {
                    epub.parseCatalogSync();
                }
                EPubCatalog catalog = epub.getCatalog();
                // A copy is returned, so items never shares the list object held by the catalog.
                return new ArrayList<>(catalog.getItems());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<EPubCatalogItem>>() {
                    @Override
                    public void accept(List<EPubCatalogItem> result) throws Exception {
                        // items is replaced before the adapter is refilled, keeping both in the
                        // same order.
                        items.clear();
                        items.addAll(result);
                        adapter.clear();
                        for (EPubCatalogItem item : result) {
                            adapter.add(item.text);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error goes to ExceptionHandler, and the list keeps what
                        // it showed before.
                        ExceptionHandler.handle(throwable);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposing stops a late result from writing into the adapter of a destroyed fragment.
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroy();
    }
}
