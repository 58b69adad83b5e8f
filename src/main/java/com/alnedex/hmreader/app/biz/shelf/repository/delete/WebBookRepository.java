package com.alnedex.hmreader.app.biz.shelf.repository.delete;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebBookDao;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.util.rx.RxVoid;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 书架上的网络书籍
 */
public class WebBookRepository {

    private static final WebBookRepository INSTANCE = new WebBookRepository();

    public static WebBookRepository getInstance() {
        return INSTANCE;
    }

    private WebBookDao dao() {
        return DaoSessionProvider.getDaoSession().getWebBookDao();
    }

    /**
     * Emits every web book on the shelf with its progress, which the rows do not hold; a failed
     * read gives errorType 3.
     */
    public Observable<DTO<List<WebBook>>> queryWebBooks() {
        return Observable.fromCallable(new Callable<DTO<List<WebBook>>>() {
            @Override
            public DTO<List<WebBook>> call() throws Exception {
                try {
                    List<WebBook> books = dao().loadAll();
                    BookProgressRepository.getInstance().attach(books);
                    return DTO.success(books);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return new DTO<List<WebBook>>(3).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<DTO<RxVoid>> deleteWebBooks(final List<WebBook> books) {
        return Observable.fromCallable(new Callable<DTO<RxVoid>>() {
            @Override
            public DTO<RxVoid> call() throws Exception {
                try {
                    for (WebBook book : books) {
                        if (book != null) {
                            delete(book.getBookId());
                        }
                    }
                    return DTO.success(RxVoid.getInstance());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return new DTO<RxVoid>(3).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /** The shelf book with this id, without progress, or null. */
    public WebBook find(String bookId) {
        return dao().queryBuilder().where(WebBookDao.Properties.BookId.eq(bookId)).unique();
    }

    /** Inserts the book, or replaces the row that holds its bookId. */
    public void save(WebBook book) {
        if (book.getId() == null) {
            WebBook stored = find(book.getBookId());
            if (stored != null) {
                book.setId(stored.getId());
            }
        }
        dao().insertOrReplace(book);
    }

    public void delete(String bookId) {
        WebBook stored = find(bookId);
        if (stored != null) {
            dao().delete(stored);
        }
    }
}
