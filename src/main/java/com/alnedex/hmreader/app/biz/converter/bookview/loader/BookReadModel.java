/*
 * Base model that prepares a book asynchronously, tracks the outcome in an integer state, and
 * caches bookmarks per chapter. prepare goes straight to prepareImpl, except for books of type 3,
 * which first wait on prepareWithListener. prepareImpl runs the subclass's prepareData on an IO
 * thread, records ready or error on the main thread, and then asks the view to reload. changeBook
 * and release dispose the pending subscription, so a result for an old book cannot overwrite the
 * state. Subclasses supply rendering, lifecycle, intent and font handling through the abstract
 * methods.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.bean.Pair;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.bookview.BookViewModel;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.reading.anchorplay.BookmarkManager;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.BookViewController;
import com.alnedex.hmreader.app.biz.book.store.ui.BookRecommendationActivity;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.BookRenderer;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

/**
 * Description: 这一层的目的，是通过异步方式完成书籍的初始化
 */
public abstract class BookReadModel implements BookViewModel {

  protected IBook book;
  protected BookViewController readView;
  protected BookReadCallback callback;
  protected PageNotifier.PageListener pageListener;

  /**
   * Preparation state: 0 none, 1 preparing, 2 loading (type 3 books before prepareImpl), 3 ready,
   * 4 error, 5 released; exposed through getState.
   */
  private int bookState = 0;//当前书籍状态
  /**
   * Pending prepareData subscription; changeBook and release dispose it so its handlers no longer
   * change the state afterwards.
   */
  private Disposable subscription;

  /**
   * Bookmark cache keyed by chapter index, filled by loadBookmarks and addBookmark and read by
   * hasBookmarkBetween; a chapter with no entry counts as having no bookmarks.
   */
  private SparseArray<List<Bookmark>> bookmarksByChapter = new SparseArray<>();//书签缓存， key：章节Index

  protected BookReadModel(IBook book, BookViewController view) {
    this.book = book;
    readView = view;
    Logging.d("HMBookReadModel", "当前书籍id：" + book.getBookId());
  }

  @SuppressLint("CheckResult")
  public void prepare() {
    // Type 3 books stay in state 2 until the listener reports: success continues with prepareImpl,
    // failure sets state 4 and schedules a reload. The base prepareWithListener does nothing, so
    // only a subclass that overrides it ever calls the listener.
    if (book.getType() == 3) {
      bookState = 2;
      Logging.d("HMBookReadModel", "prepare: set mBookState: BOOK_STATE_LOADING");
      prepareWithListener(new PrepareListener() {
        @Override
        public void onPrepared(boolean result) {
          if (!result) {
            bookState = 4;
            readView.reloadCurrentLater();
            return;
          }
          prepareImpl();
        }
      });
      // Reloads at once if data is already available, without waiting for the listener.
      if (isDataReady()) {
        getReadView().reloadCurrent();
      }
    } else {
      prepareImpl();
    }
  }

  private void prepareImpl() {
    bookState = 1;
    Logging.d("HMBookReadModel", "prepareImpl: set mBookState: BOOK_STATE_PREPARE");
    // An immediate reload lets the view show data that is already present while prepareData is
    // still running.
    if (isDataReady()) {
      getReadView().reloadCurrent();
    }
    // prepareData runs on the IO scheduler and both handlers run on the Android main thread, so
    // bookState and the view change only there. Success and error paths each schedule a reload and
    // call onDataReady, so a subclass hears the outcome either way.
    subscription = prepareData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer() {
          @Override
          public void accept(Object o) throws Exception {
            handleResult((Boolean) o);
          }

          public void handleResult(Boolean aBoolean) throws Exception {
            if (aBoolean) {
              bookState = 3;
              Logging.d("HMBookReadModel", "prepareImpl: set mBookState: BOOK_STATE_READY");
            } else {
              bookState = 4;
              Logging.d("HMBookReadModel", "prepareImpl: set mBookState: BOOK_STATE_ERROR");
            }
            readView.reloadCurrentLater();
            onDataReady(aBoolean);
          }
        }, new Consumer() {
          @Override
          public void accept(Object o) throws Exception {
            handleError((Throwable) o);
          }

          public void handleError(Throwable throwable) throws Exception {
            Logging.d("HMBookReadModel", "prepareImpl: set mBookState: BOOK_STATE_ERROR");
            bookState = 4;
            readView.reloadCurrentLater();
            onDataReady(false);
          }
        });
  }

  /**
   * Subclasses do the real loading here; emitting true marks the book ready, while false or an
   * error marks it failed.
   */
  protected abstract Observable<Boolean> prepareData();

  protected void onDataReady(boolean success){

  }

  //有可能要异步加载数据
  protected void prepareWithListener(PrepareListener listener) {

  }

  /**
   * Hook for subclasses to rewrite a recommendation link before it is opened; the base returns it
   * unchanged.
   */
  protected String resolveRecommendationUrl(String url, BookRecommendation recommendation) {
    return url;
  }

  /**
   * Returns false without opening anything when the recommendation's h5Url is blank. Otherwise the
   * recommendation is stamped with this book's id, and a resolved url starting with "http" (which
   * includes "https") is opened as is. Any other url, such as a relative path, is first expanded
   * with ConfigManager.getFullUrl.
   */
  public boolean openRecommendation(BookReadFragment fragment, BookRecommendation book) {
    book.bookId = this.book.getBookId();
    String url = book.h5Url;
    boolean resolved = false;
    if (!StringUtils.isBlank(url)) {
      url = resolveRecommendationUrl(url, book);
      if (url.startsWith("http")) {//http推荐
        BookRecommendationActivity
            .start(fragment.getContext(), url, book, fragment.getLogBundle());
      } else {//应用内推荐
        BookRecommendationActivity
            .start(fragment.getContext(), ConfigManager.getFullUrl(url), book, fragment.getLogBundle());
      }
      resolved = true;
    }
    return resolved;
  }

  public Pair<Boolean, Boolean> getPageFlags() {
    return new Pair<>(true, true);
  }

  public void onBookVisible(boolean visible) {}

  public void onBookLeave(){}

  public void onFocusChanged(boolean reload) {}

  /**
   * Resets the state to 0 and disposes the old book's subscription before swapping the book, so a
   * late result for the previous book cannot mark the new one ready or failed; prepare then starts
   * over.
   */
  public void changeBook(IBook book) {
    //首先要更改状态
    bookState = 0;
    Logging.d("HMBookReadModel", "changeBook: set mBookState: BOOK_STATE_NONE");
    RxUtils.dispose(subscription);
    subscription = null;
    this.book = book;
    prepare();
  }

  /**
   * Disposing first means no later preparation result can move the state away from 5.
   */
  public void release() {
    RxUtils.dispose(subscription);
    subscription = null;
    bookState = 5;
  }

  public boolean hasPendingPurchase() {
    return false;
  }

  public int getState() {
    return bookState;
  }

  public IBook getBook() {
    return book;
  }

  public void setCallback(BookReadCallback callback) {
    this.callback = callback;
  }

  public void setPageListener(PageNotifier.PageListener listener) {
    this.pageListener = listener;
  }

  public void updateFooter(float progress, LinearLayout pageInfoText, TextView timeText,
      TextView chapterText) {

  }

  public abstract void setTextScale(float scale);

  public abstract void handleIntent(Intent intent);

  public abstract void bindView(View view);

  public abstract void unbindView(View view);

  public abstract void attachHost(BaseFragment2 fragment);

  public abstract void onBookmarkDeleted(Bookmark bookmark);

  public abstract void onFontSizeChanged(int fontSize);

  public abstract void onResume();

  public abstract void onPause();

  public abstract void onStart();

  public abstract void onStop();

  public abstract void initView(BookReadFragment fragment, View view,
      IBook book);

  public Observable<Boolean> loadData() {
    return Observable.just(false);
  }

  public void onActivityAttached(HMBaseActivity activity) {

  }

  public abstract void applyFont(String fontName, Font font);

  public abstract boolean canJumpTo(int chapterIndex, int offset);

  public abstract void refresh();

  public abstract int getCurrentChapterIndex();

  public abstract BookRenderer getRenderer();

  public abstract int getCurrentPageIndex();

  public abstract IChapter getCurrentChapter();

  public BookViewController getReadView() {
    return readView;
  }

  public void onIntent(Intent data, Book book, int requestCode) {

  }

  /**
   * Queries on the calling thread, then posts the cache update and onBookmarksLoaded to the UI
   * thread. A null result leaves any cached list for that chapter in place and skips the
   * notification; an empty list is cached. Exceptions are logged and passed to ExceptionHandler
   * instead of being thrown.
   */
  protected void loadBookmarks(final int chapter) {
    try {
      Logging.d("BookMarkMM", "loadBookmarks: " + chapter);
      final List<Bookmark> bookmarks = BookmarkManager.forBook(book).queryBookmarks(book.getBookId(), chapter);
      if (bookmarks != null) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
          @Override
          public void run() {
            bookmarksByChapter.put(chapter, bookmarks);
            onBookmarksLoaded(chapter);
          }
        });
      } else {
        Logging.d("BookMarkMM", "loadBookmarks: no bookmarks");
      }
    } catch (Throwable e) {
      Logging.d("BookMarkMM", "loadBookmarks failed");
      ExceptionHandler.handle(e);
    }
  }

  protected void onBookmarksLoaded(int chapter) {
    //do nothing
  }

  /**
   * Checks the half-open range from firstOffset inclusive to lastOffset exclusive: with 100 and
   * 200, a bookmark at 100 matches and one at 200 does not.
   */
  public boolean hasBookmarkBetween(int chapter, int firstOffset, int lastOffset) {
    List<Bookmark> bookmarks = bookmarksByChapter.get(chapter);
    if (!ListUtils.isEmpty(bookmarks)) {
      for (Bookmark bookmark : bookmarks) {
        int offset = bookmark.getOffset();
        if (offset >= firstOffset && offset < lastOffset) {
          return true;//有
        }
      }
    }
    return false;//木有
  }

  /**
   * Creates a LinkedList on the chapter's first bookmark; a null bookmark is ignored, duplicates
   * are not checked, and exceptions are swallowed.
   */
  protected void addBookmark(Bookmark bookmark, int chapter) {
    if (bookmark != null) {
      try {
        List<Bookmark> bookmarks = bookmarksByChapter.get(chapter);

        if (bookmarks == null) {
          bookmarks = new LinkedList<>();
          bookmarksByChapter.put(chapter, bookmarks);
        }

        bookmarks.add(bookmark);
      } catch (Throwable e) {
        //doNothing
      }
    }
  }

  /**
   * Uses the same half-open range as hasBookmarkBetween. Matches are collected first and removed
   * afterwards, so the list is not changed while it is being filtered; each remove drops the first
   * equal element. Returns true only when at least one bookmark matched.
   */
  protected boolean removeBookmarksBetween(int chapter, final int firstOffset, final int lastOffset) {
    List<Bookmark> bookmarks = bookmarksByChapter.get(chapter);
    if (!ListUtils.isEmpty(bookmarks)) {
      List<Bookmark> remove = ListUtils.filter(bookmarks, new ListUtils.Check() {
        @Override
        public boolean check(Object o, int index) {
          return isInRange((Bookmark) o, index);
        }

        public boolean isInRange(Bookmark bookmark, int idx) {
          if (bookmark != null) {
            int offset = bookmark.getOffset();
            return offset >= firstOffset && offset < lastOffset;
          }
          return false;
        }
      });

      if (!ListUtils.isEmpty(remove)) {
        for (Bookmark bookmark : remove) {
          bookmarks.remove(bookmark);
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Drops the chapter's whole list, so hasBookmarkBetween reports false for it until bookmarks are
   * loaded or added again.
   */
  protected void removeBookmarks(int chapter) {
    bookmarksByChapter.remove(chapter);
  }

  protected void clearBookmarks() {
    bookmarksByChapter.clear();
  }

  @Override
  public boolean canPlay() {
    // With no book, the model reports that it can play; otherwise the book decides.
    return book == null || book.canPlay();
  }

  /**
   * Callback for the extra loading step in prepare; a false value puts the model in the error
   * state.
   */
  public interface PrepareListener {
    void onPrepared(boolean loaded);
  }

}
