/*
 * Loads a list of books to listen to from the server and starts listening to the one tapped.
 * reloadData fetches the list on an io thread, then on the main thread refills both the books list
 * and the adapter's names in the same order, so a row's position indexes the right book. The
 * anchor passed to newInstance lives in the arguments and is applied to the player each time a
 * book is chosen. The pending load is disposed when the view goes away.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.voice.AnchorListenLauncher;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 没有听书记录时推荐可听的书：书单来自服务器，点一本即用选好的主播听
 */
public class RecommendListenFragment extends BaseFragment2 {

    private static final String ARG_ANCHOR = "anchor";
    private static final String PATH_RECOMMEND = "book/recommend/listen";

    /**
     * Backing books for the adapter's rows, kept in the same order as the names so a tap position
     * maps to its book.
     */
    private final List<Book> books = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The running load, disposed in onDestroyView so its result no longer touches the adapter of a
     * view that is gone.
     */
    private Disposable loading;

    public static RecommendListenFragment newInstance(VirtualResult virtualResult) {
        RecommendListenFragment fragment = new RecommendListenFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the anchor is still there when the fragment is recreated.
        args.putSerializable(ARG_ANCHOR, virtualResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_listen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.recommend_list);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listen(books.get(position));
            }
        });
        // The state view is set up before the first load, which then switches its state.
        initStateView(view, listView);
        reloadData();
    }

    @Override
    protected void reloadData() {
        // State 1 is shown while the request runs, 3 after it succeeds and 2 after it fails.
        setStateView(1);
        loading = Observable.fromCallable(new Callable<List<Book>>() {
            @Override
            public List<Book> call() throws Exception {
                List<Book> list = HttpManager.getInstance().get(PATH_RECOMMEND, null, new TypeToken<List<Book>>() {
                }.getType());
                // A null body is treated as an empty list, so the success path runs and state 3 is
                // shown with no rows.
                return list != null ? list : new ArrayList<Book>();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Book>>() {
                    @Override
                    public void accept(List<Book> list) {
                        // Both lists are cleared before refilling, so a reload replaces the rows
                        // rather than appending to them.
                        books.clear();
                        books.addAll(list);
                        adapter.clear();
                        for (Book book : list) {
                            adapter.add(book.name);
                        }
                        setStateView(3);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        setStateView(2);
                    }
                });
    }

    /** Listens to the book with the chosen anchor, which is recorded for the book. */
    private void listen(Book book) {
        // Read on each tap; with no anchor or no player the anchor step is skipped, and listening
        // still starts.
        VirtualResult virtualResult = (VirtualResult) getArguments().getSerializable(ARG_ANCHOR);
        PlayerService player = HMApp.getPlayer();
        if (virtualResult != null && player != null) {
            player.setVirtualResult(virtualResult);
            AnchorListenLauncher.maintainAnchorInfo(book, virtualResult);
        }
        BookReadListenActivity.listenBook(getActivity(), book, "from_recommend", getLogBundle());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loading != null) {
            loading.dispose();
        }
    }
}
