/*
 * Loads one chapter through a catalog repository chosen by book type and routes the result to the
 * attached ChapterView. The constructor picks the repository once. loadChapter then subscribes,
 * moves delivery to the Android main thread, and calls at most one view method per result: a free
 * chapter, one of two pay screens, or a load error.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.TextBookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.local.LocalChapterRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ChapterPresenter extends BasePresenter<ChapterPresenter.ChapterView> {

    /**
     * Set once in the constructor: type 1 books read through TextBookRepository and type 2 books
     * through LocalChapterRepository.
     */
    private CatalogRepository repository;

    public ChapterPresenter(IBook book) {
        if (book == null) {
            throw new IllegalArgumentException("book is null");
        }
        if (book.getType() == 1) {
            repository = new TextBookRepository();
        } else if (book.getType() == 2) {
            repository = new LocalChapterRepository();
        }
    }

    /**
     * The Disposable returned by subscribe is not kept, and this annotation silences the lint
     * check for that.
     */
    @SuppressLint("CheckResult")
    public void loadChapter(final IBook book, final ICatalogItem catalogItem) {
        repository
                .loadChapter(book, catalogItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // The stream is typed as Object, so each emission is cast to DTO<IChapter>
                        // before use.
                        DTO<IChapter> dto = (DTO<IChapter>) object;
                        ChapterView chapterView = getView();
                        // The view may already be detached when the result arrives; in that case
                        // the result is dropped.
                        if (chapterView == null) {
                            return;
                        }
                        if (dto.success()) {
                            IChapter chapter = dto.data;
                            if (chapter.getChapterInfo().getChapterId() != catalogItem.getChapterId()) {
                                Logging.d("", "");
                            }
                            // Pay chapters branch on how the book is charged: whole-book charging
                            // shows the book pay screen, otherwise the per-chapter pay screen is
                            // shown. Both screens, like showChapter, receive the chapter cast to
                            // TextChapter.
                            if (TextChapter.isPayChapter(book, chapter)) {
                                if (book.isChargeByBook()) {
                                    chapterView.showBookPayChapter(book, (TextChapter) chapter);
                                } else {
                                    chapterView.showChapterPayChapter(book, (TextChapter) chapter);
                                }
                            } else {
                                chapterView.showChapter((TextChapter) chapter);
                            }
                        } else {
                            chapterView.showLoadError();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ChapterView chapterView = getView();
                        // Errors follow the same detached-view rule and otherwise show the same
                        // load error as an unsuccessful DTO.
                        if (chapterView == null) {
                            return;
                        }
                        chapterView.showLoadError();
                    }
                });
    }

    public interface ChapterView {

        void showLoadError();

        void showChapter(TextChapter chapter);

        void showBookPayChapter(IBook book, TextChapter chapter);

        void showChapterPayChapter(IBook book, TextChapter chapter);
    }
}
