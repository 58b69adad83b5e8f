/*
 * Loads a book's catalog on an IO thread through the CatalogRepository picked for that book and
 * hands it to the attached view on the main thread. A successful DTO with data goes to onCatalog;
 * an unsuccessful DTO, one with null data, and a thrown error all end in onError without detail.
 * Nothing is delivered once the view has detached.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.iflytek.lab.framework.mvp.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 下载按钮要的目录：取到后交给界面判断书是否已下载
 */
public class DownloadPresenter extends BasePresenter<DownloadPresenter.DownloadView> {

    public interface DownloadView {
        void onError();

        void onCatalog(ICatalog catalog);
    }

    public void loadCatalog(IBook book) {
        // The repository is chosen from the book, and the same book is passed again to
        // loadCatalog.
        CatalogRepository.of(book).loadCatalog(book)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<ICatalog>>() {
                    @Override
                    public void accept(DTO<ICatalog> dto) throws Exception {
                        DownloadView view = getView();
                        if (view == null) {
                            return;
                        }
                        // Success with null data counts as an error, so onCatalog is never given
                        // null.
                        if (dto.success() && dto.data != null) {
                            view.onCatalog(dto.data);
                        } else {
                            view.onError();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable is dropped; the view learns only that loading failed.
                        DownloadView view = getView();
                        if (view != null) {
                            view.onError();
                        }
                    }
                });
    }
}
