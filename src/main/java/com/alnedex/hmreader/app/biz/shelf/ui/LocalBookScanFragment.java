/*
 * Lists scanned local book files for one classify type, tracks which ones are selected and imports
 * the selection onto the shelf. The fragment must be created by newInstance, because onViewCreated
 * reads its arguments, binds views and creates both presenters; the ShelfListPresenter then loads
 * books and calls back showLoading, showBooks or showLoadFailed. The LocalBookAdapter is built
 * from the first non-empty result and reused for later loads. importSelectedBooks builds LocalBook
 * objects on an io thread, sets their progress on the main thread and passes them to the
 * AddLocalBooksPresenter, whose callbacks hide the loading dialog that markAllOnShelf shows.
 * Several callbacks cast the host activity to LocalBookActivity, so it must be one.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.helper.BookHelper;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.shelf.presenter.AddLocalBooksPresenter;
import com.alnedex.hmreader.app.biz.shelf.presenter.ShelfListPresenter;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;
import com.alnedex.hmreader.app.biz.shelf.listener.AddLocalBooksView;
import com.alnedex.hmreader.app.biz.shelf.listener.ShelfListView;
import com.alnedex.hmreader.app.biz.shelf.listener.ShelfListener;
import com.alnedex.hmreader.common.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LocalBookScanFragment extends BaseFragment2 implements ShelfListView, ShelfListener, LocalBookAdapter.Listener {

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private RelativeLayout loadingLayout;
    private ListView listView;
    /**
     * Read from the arguments, replaced by changeClassify, and passed to every loadBooks call and
     * to the adapter.
     */
    private int classifyType;
    private LocalBookAdapter adapter;
    private ShelfListPresenter shelfPresenter;
    private AddLocalBooksPresenter importPresenter;
    /**
     * Read from the "is.use.dk.type" argument and passed unchanged to every loadBooks call.
     */
    private boolean useDkType = false;

    /**
     * The two keys must match the ones read in initShelfPresenter; without these arguments
     * getArguments() returns null there.
     */
    public static LocalBookScanFragment newInstance(int classifyType, boolean useDkType) {
        LocalBookScanFragment localBookFragment = new LocalBookScanFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("classifyType", classifyType);
        bundle.putBoolean("is.use.dk.type", useDkType);
        localBookFragment.setArguments(bundle);
        return localBookFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_book_scan, null);
    }

    /**
     * Before onViewCreated has created the presenter, the call is dropped and the new classify
     * type is not even stored.
     */
    public void changeClassify(int classifyType) {
        if (shelfPresenter != null) {
            this.classifyType = classifyType;
            shelfPresenter.loadBooks(getContext(), classifyType, useDkType);
        }
    }

    /**
     * Resets the adapter's state, then notifies it so the visible rows redraw; does nothing before
     * any books are shown.
     */
    public void resetAdapter() {
        if (adapter != null) {
            adapter.reset();
            adapter.notifyDataSetChanged();
        }
    }

    public void deselectAll() {
        if (adapter != null) {
            adapter.deselectAll();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selection is cleared before reloading so old selections do not carry over to the new list,
     * which is loaded with the current classifyType and useDkType.
     */
    public void reload() {
        //清除选中状态
        resetAdapter();

        if (shelfPresenter != null) {
            shelfPresenter.loadBooks(getContext(), classifyType, useDkType);
        }
    }

    /**
     * 0 until a first non-empty list has created the adapter.
     */
    public int getSelectedCount() {
        return adapter != null ? adapter.getSelectedCount() : 0;
    }

    /**
     * The selected items are marked as on the shelf. The loading dialog cannot be cancelled, and
     * in this class only the import callbacks hide it.
     */
    public void markAllOnShelf() {
        // With no adapter neither the dialog nor the flags change; nothing is persisted here, only
        // the item flags and the redraw.
        if (adapter != null) {
            showLoadingDialog("正在导入...", false);
            List<LocalBookItem> items = adapter.getSelectedItems();
            for (LocalBookItem item : items) {
                item.isOnBookShelf = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * showLoading does nothing because the dialog comes from markAllOnShelf; hideLoading, success
     * and failure each hide it, and success also shows import_book_tips formatted with totalCount.
     */
    public void initImportPresenter() {
        importPresenter = new AddLocalBooksPresenter();
        importPresenter.attachView(new AddLocalBooksView() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {
                hideLoadingDialog();
            }

            @Override
            public void showAddSuccess(Integer totalCount) {
                hideLoadingDialog();
                HMToast.show(getContext(), getString(R.string.import_book_tips, totalCount));
            }

            @Override
            public void showAddFailure() {
                hideLoadingDialog();
                Logging.e("mingyuan", "onImportLocalBookFail: 导入失败");
            }
        });
    }


    /**
     * Builds the LocalBook list on the io thread, then sets progress and hands the books to the
     * import presenter on the main thread. The selected adapter items are included. With no
     * adapter, an empty list is emitted.
     */
    public void importSelectedBooks() {
        // The selection is copied into a new list, so the io-thread loop walks a fixed snapshot
        // even if the adapter's selection changes meanwhile; the items themselves are still shared
        // and are flagged here, before any background work.
        final List<LocalBookItem> selectedItems = adapter != null ? new ArrayList<LocalBookItem>(adapter.getSelectedItems()) : null;
        if (selectedItems != null) {
            for (LocalBookItem item : selectedItems) {
                item.isOnBookShelf = true;
            }
        }
        Observable.create(new ObservableOnSubscribe<DTO<List<LocalBook>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<LocalBook>>> e) throws Exception {
                List<LocalBook> localBooks = new ArrayList<>();
                if (selectedItems != null) {
                    for (LocalBookItem item : selectedItems) {
                        String bookId = null;
                        // Only fileType 4 items get an id derived from their path; every other
                        // book is built with a null id.
                        if (item.fileType == 4) {
                            bookId = FileUtils.getBookId(item.filePath);
                        }
                        LocalBook localBook = new LocalBook(item.getFilePath(), bookId);
                        localBooks.add(localBook);
                    }
                    // Reporting happens only when there was an adapter; with none, an empty list
                    // is still emitted below.
                    BookHelper.reportLocalBooks(String.valueOf(localBooks.size()), BookHelper.SOURCE_LOCAL, localBooks);
                }
                // Emits one DTO carrying the list and then completes, so each of the consumers
                // below runs at most once per call.
                RxUtils.onNextAndComplete(e, new DTO<List<LocalBook>>().setData(localBooks));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<List<LocalBook>>>() {
            @Override
            public void accept(DTO<List<LocalBook>> bookListDto) throws Exception {
                handleLoadedBooks(bookListDto);
            }

            // For example, a book with no progress gets a new BookProgress holding its bookId and
            // read type READ; every book, new or old, then gets the server time as last read time.
            private void handleLoadedBooks(DTO<List<LocalBook>> bookListDto) throws Exception {
                if (!bookListDto.success()) {
                    return;
                }
                List<LocalBook> books = bookListDto.data;
                for (LocalBook localBook : books) {
                    BookProgress progress = (BookProgress) localBook.getProgress();
                    if (progress == null) {
                        progress = new BookProgress();
                        progress.bookId = localBook.bookId;
                        progress.setReadType(Book.BOOK_READ_TYPE_READ);
                    }
                    progress.setLastReadTime(DateTimeUtil.getServerTime());
                    localBook.setProgress(progress);
                }
                // Books go to the shelf only while shelfPresenter exists, that is, after
                // onViewCreated and before onDestroy clears it.
                if (shelfPresenter != null) {
                    importPresenter.addBooksToShelf(books);
                    if (adapter != null) {
                        adapter.refreshSelection();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleLoadError(throwable);
            }

            // Hides the dialog that markAllOnShelf may have shown, since no import callback will
            // run after a failure here.
            private void handleLoadError(Throwable throwable) throws Exception {
                Logging.e("mingyuan", "出问题了");
                hideLoadingDialog();
                HMToast.show(getContext(), "导入失败");
            }
        });
    }


    /**
     * Views are bound before the presenter is created because loadBooks may call showLoading,
     * which uses loadingLayout and listView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initShelfPresenter();
        initImportPresenter();
    }

    /**
     * The arguments bundle must have been set, otherwise reading from it throws.
     */
    private void initShelfPresenter() {
        Bundle bundle = getArguments();
        classifyType = bundle.getInt("classifyType");
        useDkType = bundle.getBoolean("is.use.dk.type");

        //设置 Presenter
        shelfPresenter = new ShelfListPresenter();
        shelfPresenter.attachView(this);
        shelfPresenter.loadBooks(getContext(), classifyType, useDkType);
    }

    public void bindViews(View rootView) {
        emptyView = rootView.findViewById(R.id.empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        listView = (ListView) rootView.findViewById(R.id.record_list);
    }

    /**
     * While loading, the list is hidden and the host's select-all and add-to-shelf controls are
     * turned off.
     */
    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        ((LocalBookActivity) getActivity()).setSelectAllLayoutStatus(false);
        ((LocalBookActivity) getActivity()).setAddToShelfStatus(false);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * The empty view shows when no adapter exists yet or it holds zero items, such as after a
     * failed first load.
     */
    public void updateEmptyState() {
        hideLoading();

        if (((LocalBookActivity) getActivity()) != null) {
            ((LocalBookActivity) getActivity()).setSelectAllAndAddShelfState();
        }

        if (adapter != null && adapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.empty_local_book);
            emptyText.setText(R.string.empty_local_book_scan);
        }
    }

    /**
     * An empty result hides the empty view and returns, leaving whatever the adapter held before
     * and not updating the host buttons.
     */
    @Override
    public void showBooks(List<LocalBookItem> books) {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (ListUtils.isEmpty(books)) {
            return;
        }
        // The first non-empty list creates and attaches the adapter; later lists reuse it, and the
        // classify type is set again in case changeClassify changed it.
        if (adapter == null) {
            adapter = new LocalBookAdapter(getContext(), books, this, this);
            adapter.setClassifyType(classifyType);
            listView.setAdapter(adapter);
        } else {
            adapter.setClassifyType(classifyType);
            adapter.setItems(books);
        }
        updateButtons();
    }

    @Override
    public void showLoadFailed() {
        updateEmptyState();
    }

    @Override
    public void onBooksChanged() {
        updateEmptyState();
    }

    /**
     * Hides the empty view and lets the host refresh its select-all and add-to-shelf controls when
     * it is still attached.
     */
    private void updateButtons() {
        emptyView.setVisibility(View.GONE);

        if (((LocalBookActivity) getActivity()) != null) {
            ((LocalBookActivity) getActivity()).setSelectAllAndAddShelfState();
        }
    }

    /**
     * Forwards the adapter's checked count to the host so its add-to-shelf control can reflect it.
     */
    @Override
    public void updateAddToShelf(int checkedCount) {
        ((LocalBookActivity) getActivity()).setAddToShelf(checkedCount);
    }

    /**
     * The Runnable is posted, not run, so the selection toggle and host refresh below happen first
     * and the book opens afterwards.
     */
    @Override
    public void onBookClick(final LocalBookItem item) {
        //阅读这本书
        Runnable installedBookSelected = new Runnable() {
            @Override
            public void run() {
                String fileFullPath = item.getFilePath();
                Logging.d("LocalBookScanFragment", "用户点击了：" + fileFullPath);
                String bookId = null;
                if (item.fileType == 4) {
                    bookId = FileUtils.getBookId(item.filePath);
                }
                LocalBook localBook = new LocalBook(fileFullPath, bookId);
                localBook.setType(item.fileType);
                // Subscribing with no observer starts the add without waiting for it or handling
                // its result before the reader opens.
                ShelfManager.getInstance().addBook(localBook).subscribe();

                List<LocalBook> localBooks = new ArrayList<>();
                localBooks.add(localBook);
                BookHelper.reportLocalBooks(String.valueOf(localBooks.size()), BookHelper.SOURCE_LOCAL, localBooks);
                BookReadListenActivity.readBookFromLocalSdcard(getContext(), localBook, null);
            }
        };
        Dispatch.getInstance().postByUIThread(installedBookSelected);

        if (adapter != null) {
            adapter.toggleItem(item);
        }
        ((LocalBookActivity) getActivity()).setSelectAllAndAddShelfState();
    }


    /**
     * 0 until a first non-empty list has created the adapter.
     */
    public int getCheckedCount() {
        return adapter != null ? adapter.getCheckedCount() : 0;
    }

    /**
     * Nulling the presenter makes later changeClassify and reload calls no-ops and stops
     * importSelectedBooks from adding books.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shelfPresenter != null) {
            shelfPresenter.detachView();
            shelfPresenter = null;
        }
    }
}
