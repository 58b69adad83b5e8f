/*
 * The CatalogRepository for store books. Each load wraps a blocking HttpManager.get in
 * Observable.fromCallable, so the request runs on whatever scheduler the subscriber picks;
 * TextCatalogPresenter uses io. An IOException or IllegalArgumentException becomes a DTO with
 * error type 1 and the exception attached, and an empty answer becomes type 3. Any other exception
 * reaches the subscriber as an Rx error. fetchChapter is public and static for callers already on
 * a background thread, and ChapterAnswer.toChapter merges the body and the catalog entry into one
 * TextChapter.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.remote;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.TextCatalog;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelChapterParams;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelParams;
import com.alnedex.hmreader.common.http.HttpManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.util.ListUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * 书城文本书的目录和章节，从应用的服务器取得。服务器不应答时为网络错误（1），没有目录时为 3。
 */
public class TextBookRepository implements CatalogRepository {

    private static final String PATH_CATALOG = "book/catalog";
    private static final String PATH_CHAPTER = "book/chapter";

    @Override
    public Observable<DTO<ICatalog>> loadCatalog(final IBook book) {
        return Observable.fromCallable(new Callable<DTO<ICatalog>>() {
            @Override
            public DTO<ICatalog> call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("bookId", book.getBookId());
                try {
                    TextCatalog catalog = HttpManager.getInstance().get(PATH_CATALOG, params, TextCatalog.class);
                    // A missing catalog and one with no chapters both give error type 3.
                    if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
                        return new DTO<>(3);
                    }
                    return DTO.<ICatalog>success(catalog);
                } catch (IOException | IllegalArgumentException e) {
                    ExceptionHandler.handle(e);
                    return new DTO<ICatalog>(1).setExp(e);
                }
            }
        });
    }

    @Override
    public Observable<DTO<IChapter>> loadChapter(final IBook book, final ICatalogItem chapterItem) {
        return Observable.fromCallable(new Callable<DTO<IChapter>>() {
            @Override
            public DTO<IChapter> call() throws Exception {
                try {
                    ChapterAnswer answer = fetchChapter(book.getBookId(), chapterItem);
                    // Without a chapter object the answer counts as type 3, even when content came
                    // back.
                    if (answer == null || answer.chapter == null) {
                        return new DTO<>(3);
                    }
                    return DTO.<IChapter>success(answer.toChapter(book.getBookId(), chapterItem));
                } catch (IOException | IllegalArgumentException e) {
                    ExceptionHandler.handle(e);
                    return new DTO<IChapter>(1).setExp(e);
                }
            }
        });
    }

    /** The chapter as the server gives it, for the user signed in; on the calling thread. */
    public static ChapterAnswer fetchChapter(String bookId, ICatalogItem chapterItem) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterId", String.valueOf(chapterItem.getChapterId()));
        params.put("chapterIndex", chapterItem.getChapterIndex());
        params.put("userId", UserManager.getUser().userId);
        return HttpManager.getInstance().get(PATH_CHAPTER, params, ChapterAnswer.class);
    }

    /**
     * 服务器给出的一章：章节的价格与订购状态、正文，付费未购章节另有购买参数
     */
    public static class ChapterAnswer {
        /**
         * Filled in by HttpManager's parsing; loadChapter checks chapter for null before it calls
         * toChapter.
         */
        public TextChapter chapter;
        public String content;
        public BuyNovelParams buyParams;
        public BuyNovelChapterParams chapterParams;

        /**
         * Changes and returns the same chapter object. The cast throws ClassCastException when
         * chapterItem is not a TextChapterInfo, and that is not caught in loadChapter.
         */
        public TextChapter toChapter(String bookId, ICatalogItem chapterItem) {
            chapter.setContent(content);
            chapter.setChapterInfo((TextChapterInfo) chapterItem);
            TextChapter.setExtInfo(chapter, bookId, chapterItem.getChapterId(), chapterItem.getChapterIndex());
            return chapter;
        }
    }
}
