/*
 * Drives the bookshelf screen: loads shelf entries from ShelfRepository into the ShelfView and
 * offers backup and restore of the shelf database through BookshelfBackupHelper. The outcome of
 * backup and restore is reported by toast. Load failures and errors fall back to a shelf built by
 * buildShelfList with no books. A successful restore clears the DAO session and then calls
 * loadShelf again, so the screen shows the restored data.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.shelf.domain.ShelfInfo;
import com.alnedex.hmreader.app.biz.shelf.repository.ShelfRepository;
import com.alnedex.hmreader.common.db.DaoSessionProvider;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookshelfPresenter extends BasePresenter<BookshelfPresenter.ShelfView> {

    private ShelfRepository shelfRepository;

    public BookshelfPresenter() {
        shelfRepository = new ShelfRepository();
    }

    @SuppressLint("CheckResult")
    public void loadShelf(final Context context) {
        // showLoading is called before subscribing; each callback re-reads getView() and skips the
        // view if it has detached.
        final ShelfView view = getView();
        if (view != null) {
            view.showLoading();
        }

        // A successful DTO's list is passed through as is; a failed DTO renders like an error.
        shelfRepository.loadShelf(context).subscribe(new Consumer<DTO<List<ShelfInfo>>>() {
            @Override
            public void accept(DTO<List<ShelfInfo>> dto) throws Exception {
                if (dto.success()) {
                    ShelfView view = getView();
                    if (view != null) {
                        List<ShelfInfo> shelfList = dto.data;
                        view.hideLoading();
                        // Only the shelf list is passed; the books, opp contents and top buttons
                        // arguments are null on all three paths here.
                        view.showShelf(shelfList, null, null, null);
                    }
                } else {
                    ShelfView view = getView();
                    if (view != null) {
                        view.hideLoading();
                        view.showShelf(buildShelfList(null, null), null, null, null);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ShelfView view = getView();
                if (view != null) {
                    view.hideLoading();
                    view.showShelf(buildShelfList(null, null), null, null, null);
                }
            }
        });
    }

    /**
     * Wraps books and then opp contents as ShelfInfo, sorts them by ShelfInfo's own ordering, and
     * appends a TYPE_PLUS entry after sorting so it stays last. With both inputs null, as on the
     * load failure paths, the capacity is 0 + 0 + 1 = 1 and the result is the single plus entry.
     */
    private List<ShelfInfo> buildShelfList(List<Book> books, List<OppContent> oppContents) {
        int capacity = ListUtils.size(books) + ListUtils.size(oppContents) + 1;
        List<ShelfInfo> shelf = new ArrayList<>(capacity);
        if (ListUtils.isNotEmpty(books)) {
            for (Book book : books) {
                shelf.add(new ShelfInfo(book));
            }
        }
        if (ListUtils.isNotEmpty(oppContents)) {
            for (OppContent oppContent : oppContents) {
                shelf.add(new ShelfInfo(oppContent));
            }
        }
        if (!ListUtils.isEmpty(shelf)) {
            Collections.sort(shelf);
        }

        //add space tail
        ShelfInfo info = new ShelfInfo();
        info.book = null;
        info.oppContent = null;
        info.lastReadTime = 0;
        info.showType = ShelfInfo.TYPE_PLUS;
        shelf.add(info);
        return shelf;
    }

    /**
     * Shows the success toast when every database file was copied and the failure toast otherwise,
     * including when no database files exist.
     */
    public void backupBookshelf(final Context context) {
        BookshelfBackupHelper.backup(context).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                Logging.d("BookshelfBackupHelper", "书架备份结果：" + success);
                if (success) {
                    HMToast.show(context, R.string.book_shelf_backup_success);
                } else {
                    HMToast.show(context, R.string.book_shelf_backup_failed);
                }
            }
        });
    }

    public void restoreBookshelf(final Context context) {
        BookshelfBackupHelper.restore(context).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                Logging.d("BookshelfBackupHelper", "书架恢复结果：" + result);
                // Clearing the session drops entities it cached before the copy, so the following
                // loadShelf reads the restored files.
                if (result == 1) {
                    HMToast.show(context, R.string.book_shelf_restore_success);
                    DaoSession session = DaoSessionProvider.getDaoSession();
                    if (session != null) {
                        session.clear();
                    }
                    loadShelf(context);
                } else if (result == 2) {
                    HMToast.show(context, R.string.book_shelf_restore_failed_no_backup);
                } else if (result == 3) {
                    HMToast.show(context, R.string.book_shelf_restore_failed);
                }
            }
        });
    }

    /**
     * Implemented by the shelf screen; showShelf's last three parameters receive null from this
     * presenter.
     */
    public interface ShelfView {

        void showLoading();

        void showShelf(List<ShelfInfo> shelf, List<Book> books, List<OppContent> oppContents, List<OppContent> topButtons);

        void hideLoading();
    }
}
