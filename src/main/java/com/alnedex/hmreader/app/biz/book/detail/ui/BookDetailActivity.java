/*
 * Fetches one store book's details by id, shows its cover, name, author and description, and
 * offers buttons to open it or add it to the shelf. start packs the id and an optional store
 * entrance into the intent. onCreate wires the buttons and calls loadBook, which shows a loading
 * dialog and receives the result on the main thread. The book field stays null until a successful
 * result reaches showBook, so until then the read and shelf buttons do nothing. The detail request
 * is disposed in onDestroy.
 */
package com.alnedex.hmreader.app.biz.book.detail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.BookOpener;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.common.cover.BookCoverUrls;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.util.ImageLoader;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxVoid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 书籍详情：书城书的封面、书名、作者与简介，从这里阅读或加入书架
 */
public class BookDetailActivity extends HMBaseActivity {

    private static final String EXTRA_BOOK_ID = "bookId";
    private static final String EXTRA_ENTRANCE = "book.city.entrance";

    private Book book;
    private Disposable request;

    public static void start(Context context, String bookId, Bundle args) {
        start(context, bookId, args, null);
    }

    /** @param bookCityEntrance where in the store the book was found; may be null */
    public static void start(Context context, String bookId, Bundle args, String bookCityEntrance) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        // The caller's extras go in first, so the id and entrance put after them replace any
        // same-named keys in args.
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_ENTRANCE, bookCityEntrance);
        // A context that is not an Activity has no task to start into, so NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.detail_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until the detail has loaded; a tap before that is ignored.
                if (book != null) {
                    BookOpener.getInstance().open(BookDetailActivity.this, book, "from_detail", getLogBundle());
                }
            }
        });
        findViewById(R.id.detail_add_to_shelf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book != null) {
                    ShelfManager.getInstance().addBook(book).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<DTO<RxVoid>>() {
                                @Override
                                public void accept(DTO<RxVoid> result) {
                                    // Only success gives a toast; a failed add shows nothing.
                                    if (result.success()) {
                                        showToast("加入书架成功");
                                    }
                                }
                            });
                }
            }
        });
        // The entrance is read from the intent again inside loadBook and sent with the request.
        loadBook(getIntent().getStringExtra(EXTRA_BOOK_ID));
    }

    private void loadBook(String bookId) {
        // The dialog is hidden first thing in the result handler, for success and failure alike.
        showLoadingDialog(true);
        request = BookOpener.getInstance()
                .fetchBookDetail(UserManager.getUser().getUserId(), bookId, getIntent().getStringExtra(EXTRA_ENTRANCE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<BookDetailInfo>>() {
                    @Override
                    public void accept(ApiResult<BookDetailInfo> result) {
                        hideLoadingDialog();
                        if (result.success()) {
                            showBook(result.data.getBook());
                        } else {
                            // Network errors and every other failure get different messages; the
                            // page itself stays empty.
                            showToast(result.isNetworkError() ? "网络不给力，请稍后再试" : "没有找到这本书");
                        }
                    }
                });
    }

    private void showBook(Book book) {
        // Keeping the book here is what enables the read and shelf buttons.
        this.book = book;
        ImageView cover = (ImageView) findViewById(R.id.detail_cover);
        // The cover URL comes from the view and the book together.
        ImageLoader.loadImage(BookCoverUrls.getCoverUrl(cover, book), cover);
        ((TextView) findViewById(R.id.detail_name)).setText(book.getName());
        ((TextView) findViewById(R.id.detail_author)).setText(StringUtils.isNotBlank(book.getAuthor())
                ? book.getAuthor() : getString(R.string.unknown));
        ((TextView) findViewById(R.id.detail_description)).setText(book.getDescription());
    }

    @Override
    protected void onDestroy() {
        // Disposing drops a result that would otherwise arrive after the activity is gone.
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }
}
