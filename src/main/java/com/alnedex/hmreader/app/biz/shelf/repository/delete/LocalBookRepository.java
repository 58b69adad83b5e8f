package com.alnedex.hmreader.app.biz.shelf.repository.delete;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalBookDao;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.util.rx.RxVoid;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 书架上的本地书籍
 */
public class LocalBookRepository {

    private static final LocalBookRepository INSTANCE = new LocalBookRepository();

    public static LocalBookRepository getInstance() {
        return INSTANCE;
    }

    private LocalBookDao dao() {
        return DaoSessionProvider.getDaoSession().getLocalBookDao();
    }

    /** Emits every local book on the shelf with its progress; a failed read gives errorType 3. */
    public Observable<DTO<List<LocalBook>>> queryLocalBooks() {
        return Observable.fromCallable(new Callable<DTO<List<LocalBook>>>() {
            @Override
            public DTO<List<LocalBook>> call() throws Exception {
                try {
                    List<LocalBook> books = dao().loadAll();
                    BookProgressRepository.getInstance().attach(books);
                    return DTO.success(books);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return new DTO<List<LocalBook>>(3).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Puts the books on the shelf with the progress each carries, and emits how many were stored.
     * A book that fails is left out of the count; nothing stored gives errorType 3.
     */
    public Observable<DTO<Integer>> addBooks(final List<LocalBook> books) {
        return Observable.fromCallable(new Callable<DTO<Integer>>() {
            @Override
            public DTO<Integer> call() throws Exception {
                int count = 0;
                Exception error = null;
                for (LocalBook book : books) {
                    if (book == null) {
                        continue;
                    }
                    try {
                        save(book);
                        IBookProgress progress = book.getProgress();
                        if (progress != null) {
                            BookProgressRepository.getInstance().save(book.getBookId(), progress);
                        }
                        count++;
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                        error = e;
                    }
                }
                return count == 0 && error != null ? new DTO<Integer>(3).setExp(error) : DTO.success(count);
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<DTO<RxVoid>> deleteLocalBooks(final List<LocalBook> books) {
        return Observable.fromCallable(new Callable<DTO<RxVoid>>() {
            @Override
            public DTO<RxVoid> call() throws Exception {
                try {
                    for (LocalBook book : books) {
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

    /** The shelf book stored for this file, or null; read on the calling thread. */
    public LocalBook findByPath(String path) {
        return dao().queryBuilder().where(LocalBookDao.Properties.Path.eq(path)).limit(1).unique();
    }

    /** The shelf book with this id, without progress, or null. */
    public LocalBook find(String bookId) {
        return dao().queryBuilder().where(LocalBookDao.Properties.BookId.eq(bookId)).unique();
    }

    /** Inserts the book, or replaces the row that holds its bookId. */
    public void save(LocalBook book) {
        if (book.getId() == null) {
            LocalBook stored = find(book.getBookId());
            if (stored != null) {
                book.setId(stored.getId());
            }
        }
        dao().insertOrReplace(book);
    }

    public void delete(String bookId) {
        LocalBook stored = find(bookId);
        if (stored != null) {
            dao().delete(stored);
        }
    }
}
