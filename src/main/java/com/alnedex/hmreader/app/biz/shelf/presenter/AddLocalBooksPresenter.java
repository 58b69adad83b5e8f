/*
 * Adds a list of local books to the shelf through the local book repository and reports the
 * outcome to the attached view. The repository work is subscribed on the io scheduler and observed
 * on the Android main thread. Loading is shown when the subscription starts and hidden once it
 * ends. In between, either a success count or a failure is passed to the view.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.shelf.listener.AddLocalBooksView;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.LocalBookRepository;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 此类的描述:添加本地书籍到书架逻辑
 */
public class AddLocalBooksPresenter extends BasePresenter<AddLocalBooksView> {

    /**
     * Each callback reads getView() anew and does nothing when it is null, so a view detached
     * while the add is running receives no calls.
     */
    public void addBooksToShelf(List<LocalBook> list) {
        LocalBookRepository.getInstance().addBooks(list).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                        AddLocalBooksView view = getView();
                        if (view != null) {
                            view.showLoading();
                        }
                    }
                })
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        AddLocalBooksView view = getView();
                        if (view != null) {
                            view.hideLoading();
                        }
                    }
                })
                .subscribe(new Consumer<DTO<Integer>>() {
                    @Override
                    public void accept(DTO<Integer> dto) throws Exception {
                        AddLocalBooksView view = getView();
                        if (view != null) {
                            // dto.data is the count passed to showAddSuccess; a DTO that is not
                            // successful is shown the same way as a thrown error.
                            if (dto.success()) {
                                Logging.i("reader_dev2", "accept: 成功数目 = " + String.valueOf(dto.data));
                                view.showAddSuccess(dto.data);
                            } else {
                                view.showAddFailure();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AddLocalBooksView view = getView();
                        if (view != null) {
                            view.showAddFailure();
                        }
                    }
                });
    }
}
