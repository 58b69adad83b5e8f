package com.alnedex.hmreader.app.biz.shelf.repository.delete;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDao;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.util.rx.RxVoid;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 书架上的书城书籍
 */
public class BookRepository {

    private static final BookRepository INSTANCE = new BookRepository();

    public static BookRepository getInstance() {
        return INSTANCE;
    }

    private BookDao dao() {
        return DaoSessionProvider.getDaoSession().getBookDao();
    }

    /**
     * Emits every book on the shelf with its progress; a failed read gives errorType 3.
     *
     * @param refresh not used: every call reads the database
     */
    public Observable<DTO<List<Book>>> queryBooks(boolean refresh) {
        return Observable.fromCallable(new Callable<DTO<List<Book>>>() {
            @Override
            public DTO<List<Book>> call() throws Exception {
                try {
                    List<Book> books = dao().loadAll();
                    BookProgressRepository.getInstance().attach(books);
                    return DTO.success(books);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return new DTO<List<Book>>(3).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Saves the book's own row; its progress is stored apart. */
    public Observable<DTO<RxVoid>> saveBook(final Book book) {
        return Observable.fromCallable(new Callable<DTO<RxVoid>>() {
            @Override
            public DTO<RxVoid> call() throws Exception {
                try {
                    save(book);
                    return DTO.success(RxVoid.getInstance());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return new DTO<RxVoid>(3).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Deletes the books' rows and emits the books deleted, nulls left out. */
    public Observable<List<Book>> deleteBooks(final List<Book> books) {
        return Observable.fromCallable(new Callable<List<Book>>() {
            @Override
            public List<Book> call() throws Exception {
                List<Book> deleted = new ArrayList<>();
                for (Book book : books) {
                    if (book == null) {
                        continue;
                    }
                    try {
                        delete(book.getBookId());
                        deleted.add(book);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                }
                return deleted;
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Whether a book with this id is on the shelf; read on the calling thread. */
    public boolean contains(String bookId) {
        return find(bookId) != null;
    }

    /** The shelf book with this id, without progress, or null. */
    public Book find(String bookId) {
        return dao().queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).unique();
    }

    /** Inserts the book, or replaces the row that holds its bookId. */
    public void save(Book book) {
        if (book.getId() == null) {
            Book stored = find(book.getBookId());
            if (stored != null) {
                book.setId(stored.getId());
            }
        }
        dao().insertOrReplace(book);
    }

    public void delete(String bookId) {
        Book stored = find(bookId);
        if (stored != null) {
            dao().delete(stored);
        }
    }
}
