/*
 * Loads the book items of one shelf group for the list screen from BookItemRepository, doing the
 * work on the io scheduler and delivering it on the Android main thread. Loading is shown on
 * subscription and hidden when the stream ends. Books reach the view only from a successful DTO,
 * and a thrown error shows the load-failed state.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import android.content.Context;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;
import com.alnedex.hmreader.app.biz.shelf.listener.ShelfListView;
import com.alnedex.hmreader.app.biz.shelf.repository.BookItemRepository;

import io.reactivex.functions.Consumer;

import java.util.List;

public class ShelfListPresenter extends BasePresenter<ShelfListView> {
    private BookItemRepository repository;

    /**
     * The public constructor creates its own repository; the private one stores the repository
     * that every loadBooks call uses.
     */
    public ShelfListPresenter() {
        this(new BookItemRepository());
    }

    private ShelfListPresenter(BookItemRepository repository) {
        this.repository = repository;
    }

    /**
     * The second repository argument is always null here; groupId and onlyLocal are passed through
     * unchanged.
     */
    public void loadBooks(Context context, int groupId, boolean onlyLocal) {
        repository.loadBookItems(context, null, groupId, onlyLocal).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                        ShelfListView view = getView();
                        if (view != null) {
                            view.showLoading();
                        }
                    }
                })
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        ShelfListView view = getView();
                        if (view != null) {
                            view.hideLoading();
                        }
                    }
                })
                .subscribe(new Consumer<DTO<List<LocalBookItem>>>() {
                    @Override
                    public void accept(DTO<List<LocalBookItem>> dto) throws Exception {
                        // A DTO that is not successful leaves the view with loading hidden and
                        // neither books nor a failure message.
                        if (dto.success()) {
                            ShelfListView view = getView();
                            if (view != null) {
                                view.showBooks(dto.data);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ShelfListView view = getView();
                        if (view != null) {
                            view.showLoadFailed();
                        }
                    }
                });
    }
}
