/*
 * Removes books from the shelf along with the data kept around them, with one static entry point
 * for each book kind. Each entry point clears per-book stores, stops playback if the deleted book
 * is the one playing, and starts repository deletions whose results are not awaited. The three
 * kinds differ: stored books also lose id-keyed records, preference keys and their book files,
 * while local and web books lose their saved reading progress instead. Web books also lose a
 * locally stored cover image.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.delete;

import android.annotation.SuppressLint;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.local.CatalogStore;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.pay.repository.local.AutoBuyApi;
import com.alnedex.hmreader.app.biz.user.pay.repository.local.PayRecordManager;
import com.alnedex.hmreader.common.file.BookCoverFiles;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and is final, so it is used without creating an instance.
 */
public final class BookDeleter {
    /**
     * Null entries are skipped during per-book cleanup but stay in the list passed to the
     * repository. The id-based deletion and the record deletion both start without waiting for
     * each other.
     */
    public static void deleteBooks(List<Book> books) {
        if (!ListUtils.isEmpty(books)) {
            List<String> bookIds = new ArrayList<>();
            for (Book book : books) {
                if (book != null) {
                    // Ids are collected here so BookIdDeleter can remove id-keyed data in one call
                    // after the loop.
                    bookIds.add(book.bookId);

                    CatalogStore.deleteCatalog(book);
                    AnchorBookStore.getInstance().removeBook(book);
                    BookCoverFiles.setDownloaded(book.getBookId(), false);
                    BookCoverFiles.setCached(book.getBookId(), false);
                    // Each book has its own preference entry, built from a fixed prefix and the
                    // book id.
                    PreferenceUtils.getInstance().remove("book_vip_type_" + book.bookId);
                    PlayerService player = HMApp.getPlayer();
                    if (null != player) {
                        IBook curBook = player.getCurrentBook();
                        // Playback stops only when the current book's id matches the one being
                        // deleted; other books keep playing.
                        if (curBook != null && book.bookId.equals(curBook.getBookId())) {
                            player.stopPlay();
                        }
                    }
                }
            }

            new BookIdDeleter().deleteByIds(bookIds).subscribe();
            // After the repository emits the deleted books, the flatMap runs the file cleanup for
            // those books on the io scheduler.
            BookRepository.getInstance().deleteBooks(books).flatMap(new Function<List<Book>, Observable<List<Book>>>() {
                @Override
                public Observable<List<Book>> apply(final List<Book> books) throws Exception {
                    return Observable.create(new ObservableOnSubscribe<List<Book>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<Book>> emitter) throws Exception {
                            deleteBookFiles(books);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                }
            }).subscribe();
        }
    }

    /**
     * Unlike deleteBooks, this clears catalog, anchor and progress data for each book; the local
     * book records are deleted only after the loop.
     */
    @SuppressLint("CheckResult")
    public static void deleteLocalBooks(List<LocalBook> localBooks) {
        if (!ListUtils.isEmpty(localBooks)) {
            for (LocalBook localBook : localBooks) {
                if (localBook != null) {
                    CatalogStore.deleteCatalog(localBook);
                    AnchorBookStore.getInstance().removeBook(localBook);
                    PlayerService player = HMApp.getPlayer();
                    if (null != player) {
                        IBook curBook = player.getCurrentBook();
                        if (curBook != null && localBook.getBookId().equals(curBook.getBookId())) {
                            player.stopPlay();
                        }
                    }

                    // Progress is looked up for each book and deleted only when the query
                    // succeeded and returned data. Each query and deletion runs on its own,
                    // unawaited.
                    BookProgressRepository.getInstance().queryProgress(localBook).subscribe(new Consumer<DTO<BookProgress>>() {
                        @Override
                        public void accept(DTO<BookProgress> progressDTO) throws Exception {
                            if (progressDTO.success() && progressDTO.data != null) {
                                BookProgressRepository.getInstance().deleteProgress(progressDTO.data).subscribe();
                            }
                        }
                    });
                }
            }
            LocalBookRepository.getInstance().deleteLocalBooks(localBooks).subscribe();
        }
    }

    @SuppressLint("CheckResult")
    public static void deleteWebBooks(List<WebBook> webBooks) {
        if (!ListUtils.isEmpty(webBooks)) {
            // For web books, the record deletion starts before the per-book cleanup, the reverse
            // of the order used for local books.
            WebBookRepository.getInstance().deleteWebBooks(webBooks).subscribe();
            for (WebBook webBook : webBooks) {
                if (webBook != null) {
                    String cover = webBook.getCover();
                    // Only non-blank covers that are not HTTP URLs are treated as local file paths
                    // and deleted. Remote cover URLs are left alone.
                    if (StringUtils.isNotBlank(cover) && !StringUtils.isHttpUrl(cover)) {
                        FileUtils.deleteFile(cover);
                    }
                    AnchorBookStore.getInstance().removeBook(webBook);
                    PlayerService player = HMApp.getPlayer();
                    if (null != player) {
                        IBook curBook = player.getCurrentBook();
                        if (curBook != null && webBook.getBookId().equals(curBook.getBookId())) {
                            player.stopPlay();
                        }
                    }
                    BookProgressRepository.getInstance().queryProgress(webBook).subscribe(new Consumer<DTO<BookProgress>>() {
                        @Override
                        public void accept(DTO<BookProgress> progressDTO) throws Exception {
                            if (progressDTO.success() && progressDTO.data != null) {
                                BookProgressRepository.getInstance().deleteProgress(progressDTO.data).subscribe();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * For each book, removes its pay records and auto-buy setting, then deletes the file returned
     * by getBookFile for its id. Every entry must be non-null, because each book is dereferenced
     * without a check.
     */
    private static void deleteBookFiles(List<Book> books) {
        for (Book book : books) {
            // The file handle is obtained before the records are removed; the file itself is
            // deleted last.
            File coverFile = BookCoverFiles.getInstance().getBookFile(book.getBookId());
            PayRecordManager.getInstance().deleteRecords(book.getBookId());
            AutoBuyApi.getInstance().deleteAutoBuy(book.getBookId()).subscribe();
            Logging.d("DeleteBookTask", "BOOKNAME = " + book.getName());
            FileUtils.delete(coverFile);
        }
    }
}
