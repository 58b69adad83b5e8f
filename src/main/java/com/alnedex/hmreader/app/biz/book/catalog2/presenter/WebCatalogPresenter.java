/*
 * Loads a web book's chapters through WebBookRepository, stores a non-empty result in
 * CatalogCache, and then reports start, finish, and the chapter list or an error to the view. No
 * schedulers are set here, so the answer arrives on whatever thread the repository's observable
 * uses. detachView disposes the pending load.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.listener.WebCatalogListener;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.WebBookRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.CatalogCache;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 网络书的目录：从书站的目录网页解析出章节列表
 */
public class WebCatalogPresenter extends BasePresenter<WebCatalogListener> {

    private final WebBook book;
    /**
     * Each presenter has its own repository instance.
     */
    private final WebBookRepository repository = new WebBookRepository();
    private Disposable loading;

    public WebCatalogPresenter(WebBook book) {
        this.book = book;
    }

    /** The chapters, parsed once and then kept in the memory cache under the book. */
    public void loadCatalog(final WebBook book) {
        WebCatalogListener view = getView();
        if (view != null) {
            view.onLoadStart();
        }
        // The result is written to the cache before the view check, so a load that finishes after
        // the view is gone still fills the cache.
        loading = repository.loadCatalog(book).subscribe(new Consumer<DTO<ICatalog>>() {
            @Override
            public void accept(DTO<ICatalog> dto) throws Exception {
                List<WebChapterInfo> chapters = null;
                if (dto.success() && dto.data != null) {
                    chapters = dto.data.getCatalog();
                    // An empty list is not cached, so the next load parses the page again.
                    if (ListUtils.isNotEmpty(chapters)) {
                        CatalogCache.saveCatalog(book, dto.data);
                    }
                }
                WebCatalogListener view = getView();
                if (view == null) {
                    return;
                }
                view.onFinish();
                // A success goes to onCatalogLoaded even when the list is null or empty, which
                // leaves the empty state to the view.
                if (dto.success()) {
                    view.onCatalogLoaded(chapters);
                } else {
                    view.onError(String.valueOf(dto.errorType));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                WebCatalogListener view = getView();
                if (view != null) {
                    view.onFinish();
                    view.onError(throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void detachView() {
        if (loading != null) {
            loading.dispose();
        }
        super.detachView();
    }
}
