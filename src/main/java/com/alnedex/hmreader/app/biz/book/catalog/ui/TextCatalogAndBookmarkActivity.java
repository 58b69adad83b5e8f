/*
 * Shows a book's catalog and bookmarks outside the reading page and opens the reader at whatever
 * chapter or bookmark is picked. start packs the optional extras, the book and "from" into the
 * intent. onCreate reads the book back and puts one fragment into R.id.fragment_container: the web
 * chapter list for a WebBook, otherwise the catalog-and-bookmark fragment wired with three
 * listeners. Both jump listeners go through read, which opens the reader and closes this activity.
 * A deleted bookmark is removed through BookmarkRepository, and then the bookmark tab is shown
 * again on the main thread.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog.bookmark.data.BookmarkRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.ui.TextCatalogFragment;
import com.alnedex.hmreader.app.biz.book.catalog2.ui.WebChapterListFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 一本书的目录和书签（阅读页以外打开时）：点一章或一个书签，在阅读页从那里读
 */
public class TextCatalogAndBookmarkActivity extends HMBaseActivity {

    /**
     * Set only on the non-web path, and read by the delete callback; for a WebBook it stays null.
     */
    private CatalogBookmarkFragment fragment;

    /**
     * The args are copied first, so "book" and "from" replace any same-named keys that args
     * carries.
     */
    public static void start(Context context, IBook book, String from, Bundle args) {
        Intent intent = new Intent(context, TextCatalogAndBookmarkActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("book", book);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_and_bookmark);
        // A missing extra gives null, which is not a WebBook and so takes the catalog path.
        final IBook book = (IBook) getIntent().getSerializableExtra("book");
        if (book instanceof WebBook) {
            // 网络书：从书站目录页解析出的章节列表，解析不出时换成目录网页
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    WebChapterListFragment.newInstance(book, getLogBundle(), true)).commitNow();
            // Returning here keeps the catalog fragment from being built over the web chapter
            // list.
            return;
        }
        fragment = CatalogBookmarkFragment.newInstance(book, getIntent().getStringExtra("from"),
                new TextCatalogFragment.OnCatalogListener() {
                    @Override
                    public void onJump(int chapterIndex, int chapterOffset) {
                        read(book, chapterIndex, chapterOffset);
                    }
                }, new BookmarkTabFragment.OnBookmarkJumpListener() {
                    @Override
                    public void onJump(int chapterIndex, int offset) {
                        read(book, chapterIndex, offset);
                    }
                }, new BookmarkTabFragment.OnBookmarkDeleteListener() {
                    @Override
                    public void onDelete(Bookmark bookmark) {
                        // Deletes from the bookmark's offset to one past it, for example 120 to
                        // 121 for a bookmark at offset 120. Errors go to RxUtils.noThrow, so a
                        // failed delete does not refresh the tab.
                        BookmarkRepository.getInstance().deleteBookmarks(bookmark.getBookId(), bookmark.getChapterIndex(),
                                bookmark.getOffset(), bookmark.getOffset() + 1)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<RxVoid>() {
                                    @Override
                                    public void accept(RxVoid rxVoid) {
                                        // Runs on the main thread because of observeOn, and the
                                        // fragment then redraws its bookmark list.
                                        fragment.showBookmarkTab();
                                    }
                                }, RxUtils.noThrow());
                    }
                }, null);
        // commitNow attaches the fragment before onCreate returns, not at some later frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    /**
     * The Bookmark only carries the chapter index and offset to the reader. finish closes this
     * list so that Back from the reader does not return to it.
     */
    private void read(IBook book, int chapterIndex, int offset) {
        Bookmark position = new Bookmark();
        position.setChapterIndex(chapterIndex);
        position.setOffset(offset);
        BookReadListenActivity.readBookFromBookmark(this, book, position, getLogBundle());
        finish();
    }
}
