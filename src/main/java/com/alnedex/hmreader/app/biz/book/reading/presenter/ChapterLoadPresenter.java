/*
 * Fetches one chapter from the server on an IO thread and tells the attached view, on the main
 * thread, which of three outcomes happened. A missing answer or chapter becomes an IOException, so
 * it joins network failures in one error path that logs through ExceptionHandler and calls
 * onChapterLoadFailed. A pay chapter not yet ordered goes to onBuyChapterLoaded with the
 * whole-book and per-chapter buy parameters; any other chapter goes to onChapterLoaded. extraInfo
 * is only passed back, letting the caller match a reply to its request.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.TextBookRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelChapterParams;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelParams;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.framework.mvp.BasePresenter;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 从应用的服务器加载书城书的一章。付费且未订购的章节带购买参数交回，由阅读页发起购买
 */
public class ChapterLoadPresenter extends BasePresenter<ChapterLoadPresenter.ChapterLoadView> {

    public interface ChapterLoadView {
        void onChapterLoaded(Book book, TextChapterInfo chapterInfo, TextChapter chapter, Object extraInfo);

        void onChapterLoadFailed(Book book, TextChapterInfo chapterInfo, Object extraInfo);

        void onBuyChapterLoaded(Book book, TextChapterInfo chapterInfo, TextChapter chapter,
                                BuyNovelParams buyNovelParams, BuyNovelChapterParams buyNovelChapterParams, Object extraInfo);
    }

    public void loadChapter(final Book book, final TextChapterInfo chapterInfo, final Object extraInfo) {
        Observable.fromCallable(new Callable<TextBookRepository.ChapterAnswer>() {
            @Override
            public TextBookRepository.ChapterAnswer call() throws Exception {
                TextBookRepository.ChapterAnswer answer = TextBookRepository.fetchChapter(book.getBookId(), chapterInfo);
                // Throwing sends an empty answer down the failure path; for chapter index 12 the
                // message is "no chapter 12 of " followed by the book id.
                if (answer == null || answer.chapter == null) {
                    throw new IOException("no chapter " + chapterInfo.getChapterIndex() + " of " + book.getBookId());
                }
                // toChapter is called here on the IO thread, before the answer is handed to the
                // main thread.
                answer.toChapter(book.getBookId(), chapterInfo);
                return answer;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TextBookRepository.ChapterAnswer>() {
                    @Override
                    public void accept(TextBookRepository.ChapterAnswer answer) throws Exception {
                        // The view may have detached while the request ran; the answer is then
                        // dropped.
                        ChapterLoadView view = getView();
                        if (view == null) {
                            return;
                        }
                        TextChapter chapter = answer.chapter;
                        // Free chapters and ordered pay chapters both display directly; only an
                        // unordered pay chapter needs the buy parameters.
                        if (TextChapter.isPayChapter(book, chapter) && !chapter.isOrdered()) {
                            view.onBuyChapterLoaded(book, chapterInfo, chapter, answer.buyParams, answer.chapterParams, extraInfo);
                        } else {
                            view.onChapterLoaded(book, chapterInfo, chapter, extraInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Logged before the view check, so the failure is recorded even with no
                        // view attached.
                        ExceptionHandler.handle(throwable);
                        ChapterLoadView view = getView();
                        if (view != null) {
                            view.onChapterLoadFailed(book, chapterInfo, extraInfo);
                        }
                    }
                });
    }
}
