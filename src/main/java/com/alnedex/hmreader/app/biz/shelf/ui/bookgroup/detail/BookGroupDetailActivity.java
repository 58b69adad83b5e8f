/*
 * Shows the books of one shelf group, received as a serialized BookGroup extra, in a three-column
 * grid whose ShelfAdapter is built over the group's own infos list. A tap opens a book for reading
 * or listening, a nested group, or an operation item. A long press or the popup's edit entry
 * switches to an edit mode where the selected items can be deleted, moved to another group, taken
 * out of any group, or renamed. Moving, ungrouping and deleting all end in refreshOrFinish, which
 * drops the group and closes the screen once group.infos is empty, and otherwise leaves edit mode.
 * An opened item is remembered so that onResume marks it read on the group and onStop moves it to
 * the front of the grid.
 */
package com.alnedex.hmreader.app.biz.shelf.ui.bookgroup.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.dialog.InputDialog;
import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.BookOpener;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.CatalogCache;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.oppact.OppActionRouter;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.repository.OppContentRepository;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.shelf.domain.BookGroup;
import com.alnedex.hmreader.app.biz.shelf.domain.ShelfInfo;
import com.alnedex.hmreader.app.biz.shelf.listener.ShelfDeleteListener;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookDeleter;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.ShelfRepository;
import com.alnedex.hmreader.app.biz.shelf.task.BookIdsRequest;
import com.alnedex.hmreader.app.biz.shelf.stat.ShelfStatistics;
import com.alnedex.hmreader.app.biz.shelf.ui.ShelfAdapter;
import com.alnedex.hmreader.app.biz.shelf.ui.bookgroup.BookGroupListDialog;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.GroupManager;
import com.alnedex.hmreader.common.report.BookStatsReporter;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.databinding.ActivityBookGroupDetailBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class BookGroupDetailActivity extends HMBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ShelfDeleteListener {

    /**
     * The three popup menu views are replaced every time showPopupWindow inflates a fresh layout,
     * and onClick matches them by identity, so they stay null until the popup has been shown once.
     */
    private View deleteMenuView;
    private View editMenuView;
    private View renameMenuView;
    /**
     * Intent extra key for the BookGroup to display; openSubGroup uses the same key to start
     * another instance of this screen for a nested group.
     */
    public static final String KEY_BOOK_GROUP = "book_group";
    /**
     * The group being shown: its infos list is handed to the adapter and checked for emptiness by
     * refreshOrFinish, and its name is the key passed to GroupManager.
     */
    private BookGroup group;
    private ActivityBookGroupDetailBinding binding;
    private ShelfAdapter adapter;
    private PopupWindow popupWindow;
    private View statusBarView;
    /**
     * Set when a book is opened for reading or listening; onStop consumes it once to move that
     * item to the first grid position, then clears it.
     */
    private ShelfInfo pendingShelfInfo;
    /**
     * The book detail request in flight. It is disposed before a new request starts and in
     * onDestroy, so a stale callback cannot run its action or touch the loading dialog.
     */
    private Disposable loadingDisposable;
    /**
     * Set just after a book or operation item is opened; the next onResume marks it read on the
     * group once and clears it.
     */
    private ShelfInfo returnedShelfInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.book_group_detail_activity);
        // initViews dereferences group right away, so this extra must be present whenever the
        // screen is started.
        group = (BookGroup) getIntent().getSerializableExtra(KEY_BOOK_GROUP);
        initViews();
    }

    private void initViews() {
        binding.groupTitle.setText(group.name);
        binding.backButton.setOnClickListener(this);
        binding.moreButton.setOnClickListener(this);
        binding.bookGrid.setNumColumns(3);
        // The adapter gets the grid, this screen as context, group.infos as its items and this
        // screen as ShelfDeleteListener, so every change in the selection comes back through
        // onDeleteNum.
        adapter = new ShelfAdapter(binding.bookGrid, this, group.infos, this);
        binding.bookGrid.setAdapter(adapter);
        binding.bookGrid.setOnItemClickListener(this);
        binding.bookGrid.setOnItemLongClickListener(this);

        binding.deleteMenu.setOnClickListener(this);
        binding.moveGroupMenu.setOnClickListener(this);
        binding.renameMenu.setOnClickListener(this);
        binding.cancelEditButton.setOnClickListener(this);
        binding.selectAllButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returnedShelfInfo != null) {
            group.markRead(returnedShelfInfo);
            returnedShelfInfo = null;
        }

        refreshOrFinish();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.backButton) {
            onBackPressed();
        } else if (v == binding.moreButton) {
            showPopupWindow();
        } else if (v == editMenuView) {
            intoEditMode();
            closePopupWindow();
        } else if (v == deleteMenuView) {
            // Deleting the group removes its name from GroupManager and blanks group.name before
            // finishing; the books in group.infos are not touched here.
            new AlertDialog(this).setMessage(getString(R.string.delete_book_group_tip)).setLeftButton("取消").setRightButton(getString(R.string.delete_book_group), new AlertDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupManager.getInstance().removeGroup(group.name);
                    group.setName("");
                    finish();
                }
            }).show();
        } else if (v == renameMenuView) {
            showRenameGroupDialog();
        } else if (v == binding.deleteMenu) {
            clickDeleteMenu();
        } else if (v == binding.moveGroupMenu) {
            moveToGroup();
        } else if (v == binding.renameMenu) {
            clickRenameMenu();
        } else if (v == binding.cancelEditButton) {
            exitEditMode();
        } else if (v == binding.selectAllButton) {
            selectAll();
        }
    }

    /**
     * Does nothing without a selection. The selected set is captured as final, so both dialog
     * callbacks act on the same items even after the adapter's selection changes.
     */
    private void moveToGroup() {
        if (adapter == null) {
            return;
        }
        final Set<ShelfInfo> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) {
            return;
        }

        BookGroupDetailDialog dialog = new BookGroupDetailDialog(this, new BookGroupDetailDialog.MoveDialogListener() {
            @Override
            public void onCreateGroup() {
                for (ShelfInfo info : selected) {
                    if (info == null || !info.canRenameOrGroup()) {
                        continue;
                    }

                    IBook book = info.book;
                    book.setGroupName("");
                    ShelfManager.getInstance().updateBook(book).subscribe();
                    group.infos.remove(info);
                }
                showToast(R.string.book_group_detail_remove_success);
                refreshOrFinish();
            }

            @Override
            public void onMoveToGroup() {
                new BookGroupListDialog(BookGroupDetailActivity.this, new BookGroupListDialog.OnGroupChosenListener() {
                    @Override
                    public void onGroupChosen(String groupName) {
                        // Choosing the group already shown changes nothing, and neither the toast
                        // nor the refresh happens.
                        if (group.name.equals(groupName)) {
                            return;
                        }
                        for (ShelfInfo info : selected) {
                            if (info == null || !info.canRenameOrGroup()) {
                                continue;
                            }

                            IBook book = info.book;
                            book.setGroupName(groupName);
                            ShelfManager.getInstance().updateBook(book).subscribe();
                            group.infos.remove(info);
                        }
                        // Registers the target group name after the books have been reassigned to
                        // it.
                        GroupManager.getInstance().addGroup(groupName);
                        showToast(R.string.move_book_group_success);
                        refreshOrFinish();
                    }
                }).show();
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation only when at least one item is selected; the actual removal happens in
     * deleteSelectedBooks.
     */
    public void clickDeleteMenu() {
        if (adapter == null || adapter.getSelectedCount() == 0) {
            return;
        }
        new AlertDialog(this).setDialogitle(R.string.delete_book_title).setMessage(R.string.delete_book_des).setLeftButton(R.string.cancel).setRightButton(R.string.delete_book, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelectedBooks();
            }
        }).show();
    }

    /**
     * Sorts the selected items into lists by concrete book type. Two Book items, one LocalBook and
     * one operation item give books=2, localBooks=1, webBooks=0 and contents=1. Null or invalid
     * books are skipped, but their operation content is still collected.
     */
    private void deleteSelectedBooks() {
        if (adapter == null) {
            return;
        }
        Set<ShelfInfo> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) {
            return;
        }

        List<Book> books = new ArrayList<>();
        List<LocalBook> localBooks = new ArrayList<>();
        List<WebBook> webBooks = new ArrayList<>();
        List<OppContent> contents = new ArrayList<>();
        for (ShelfInfo info : selected) {
            if (info == null) {
                continue;
            }
            IBook book = info.book;
            if (book != null && book.isValid()) {
                if (book instanceof Book) {
                    books.add((Book) book);
                } else if (book instanceof LocalBook) {
                    localBooks.add((LocalBook) book);
                } else if (book instanceof WebBook) {
                    webBooks.add((WebBook) book);
                }
            }
            OppContent content = info.oppContent;
            if (content != null) {
                // isShow is cleared on each content object before the whole list is passed to
                // hide.
                content.isShow = false;
                contents.add(content);
            }
        }

        // Each type goes to its own BookDeleter call, and the catalog cache is cleared after all
        // three. removeSelectedItems then drops the items from the adapter.
        BookDeleter.deleteLocalBooks(localBooks);
        BookDeleter.deleteBooks(books);
        BookDeleter.deleteWebBooks(webBooks);
        CatalogCache.clearCache();
        adapter.removeSelectedItems(false);
        // The book-id request is submitted only when at least one Book was deleted, and it carries
        // only those ids; local and web books are not included.
        BookIdsRequest request = new BookIdsRequest(null);
        if (ListUtils.isNotEmpty(books)) {
            request.submit(buildBookIdsParams(books));
        }

        // Selection is cleared and edit mode left before refreshOrFinish checks whether the group
        // is now empty.
        adapter.clearSelection();
        onDeleteFinish();
        OppContentRepository.hide(contents);
        BookStatsReporter.getInstance().report(books);
        refreshOrFinish();
    }

    /**
     * Builds the request body under the single key "bookIds". It uses the converter below to turn
     * each Book into its bookId, and ListUtils.toString supplies the joined form.
     */
    private Map<String, Object> buildBookIdsParams(List<Book> books) {
        Map<String, Object> params = new HashMap<>();
        params.put("bookIds", ListUtils.toString(books, new ListUtils.Converter() {
            @Override
            public Object convert(Object input) {
                return toBookId((Book) input);
            }

            public String toBookId(Book book) {
                return book.bookId;
            }
        }));
        return params;
    }

    /**
     * Acts only when exactly one item is selected, so the loop body runs at most once. A null or
     * non-renameable item breaks out before any dialog is shown.
     */
    public void clickRenameMenu() {
        if (adapter == null) {
            return;
        }
        Set<ShelfInfo> selected = adapter.getSelectedItems();
        if (selected.size() != 1) {
            return;
        }

        for (ShelfInfo shelfInfo : selected) {
            if (shelfInfo == null || !shelfInfo.canRenameOrGroup()) {
                break;
            }
            final IBook book = shelfInfo.book;
            // The new name may be up to 40 characters. inputComplete returns true in every case,
            // so whatever text arrives is stored on the book, persisted, and redrawn in the one
            // cell whose bookId matches.
            InputDialog dialog = new InputDialog(this, getString(R.string.book_shelf_menu_rename_dialog_title), getString(R.string.book_shelf_menu_rename_hint), new InputDialog.OnInputListener() {
                @Override
                public boolean inputComplete(String inputString) {
                    book.setName(inputString);
                    ShelfManager.getInstance().updateBook(book).subscribe();
                    if (adapter != null) {
                        adapter.refreshItem(adapter.positionOfBook(book.getBookId()));
                    }
                    return true;
                }
            });
            dialog.setMaxCount(40);
            dialog.show();
        }
    }

    /**
     * Works as a toggle: with everything selected it deselects all, otherwise it selects all. In
     * both branches it redraws, updates the delete count and flips the button label.
     */
    public void selectAll() {
        if (adapter == null) {
            return;
        }
        if (isSelectAll()) {
            adapter.deselectAll();
            adapter.notifyDataSetChanged();
            int selectedCount = adapter.getSelectedCount();
            if (binding.deleteText != null) {
                binding.deleteText.setText(getString(R.string.delete_selected, selectedCount));
            }
            binding.selectAllButton.setText(R.string.select_all);
        } else {
            adapter.selectAll();
            adapter.notifyDataSetChanged();
            int selectedCount = adapter.getSelectedCount();
            if (binding.deleteText != null) {
                binding.deleteText.setText(getString(R.string.delete_selected, selectedCount));
            }
            binding.selectAllButton.setText(R.string.unselect_all);
        }
    }

    /**
     * Uses >= rather than ==, so an empty grid counts as fully selected because 0 >= 0. With 9
     * items and 9 selected it is true, and with 8 selected it is false.
     */
    public boolean isSelectAll() {
        return adapter.getSelectedCount() >= adapter.getCount();
    }

    /**
     * Rejects any name already in GroupManager, which also includes the group's current name.
     * Otherwise it swaps the old name for the new one in GroupManager, renames the group object
     * and title, and closes the popup. The books' own group names are not changed here.
     */
    private void showRenameGroupDialog() {
        InputDialog dialog = new InputDialog(this, getString(R.string.book_group_dialog_title), getString(R.string.book_shelf_menu_rename_hint), new InputDialog.OnInputListener() {
            @Override
            public boolean inputComplete(String inputString) {
                if (GroupManager.getInstance().getGroupNames().contains(inputString)) {
                    showToast(R.string.book_group_dialog_name_exist);
                    return false;
                }
                GroupManager.getInstance().removeGroup(group.name);
                GroupManager.getInstance().addGroup(inputString);
                group.setName(inputString);
                binding.groupTitle.setText(inputString);
                closePopupWindow();
                return true;
            }
        });
        dialog.setMaxCount(40);
        dialog.show();
    }

    /**
     * Inflates a new menu on each call. The popup is 140dp wide and focusable, and its transparent
     * background plus outside-touchable flag let a tap outside dismiss it. It drops down from the
     * more button, shifted 30dp left and 7dp up.
     */
    public void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.shelf_group_more_layout, null);
        popupWindow = new PopupWindow(contentView, CommonUtils.dp2px(this, 140.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editMenuView = contentView.findViewById(R.id.menu_bookshelf_edit);
        deleteMenuView = contentView.findViewById(R.id.menu_bookshelf_delete);
        renameMenuView = contentView.findViewById(R.id.menu_bookshelf_rename);
        editMenuView.setOnClickListener(this);
        deleteMenuView.setOnClickListener(this);
        renameMenuView.setOnClickListener(this);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(binding.moreButton, -CommonUtils.dp2px(this, 30.0F), -CommonUtils.dp2px(this, 7.0F));
    }

    /**
     * Swaps the header for the edit-mode header and resets the delete count label to zero. No item
     * is selected here; onItemLongClick selects one itself afterwards.
     */
    public void intoEditMode() {
        if (adapter == null) {
            return;
        }
        setEditModeViews(true);
        adapter.setEditMode(true);
        if (binding.deleteText != null) {
            binding.deleteText.setText(getString(R.string.delete_selected, 0));
        }
    }

    /**
     * Normal mode and edit mode have complementary header views: each branch shows one set of
     * three and hides the other.
     */
    private void setEditModeViews(boolean enterEditMode) {
        if (enterEditMode) {
            binding.backButton.setVisibility(View.GONE);
            binding.groupTitle.setVisibility(View.GONE);
            binding.moreButton.setVisibility(View.GONE);
            binding.editModeTitle.setVisibility(View.VISIBLE);
            binding.selectAllButton.setVisibility(View.VISIBLE);
            binding.cancelEditButton.setVisibility(View.VISIBLE);
        } else {
            binding.backButton.setVisibility(View.VISIBLE);
            binding.groupTitle.setVisibility(View.VISIBLE);
            binding.moreButton.setVisibility(View.VISIBLE);
            binding.editModeTitle.setVisibility(View.GONE);
            binding.selectAllButton.setVisibility(View.GONE);
            binding.cancelEditButton.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the normal header, clears the adapter's edit state, redraws, and resets the delete
     * count to zero.
     */
    public void exitEditMode() {
        if (adapter == null) {
            return;
        }
        setEditModeViews(false);
        adapter.exitEditMode();
        adapter.notifyDataSetChanged();
        if (binding.deleteText != null) {
            binding.deleteText.setText(getString(R.string.delete_selected, 0));
        }
    }

    /**
     * Nulls the reference after dismissing, so a second call does nothing.
     */
    public void closePopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onDeleteNum(int deleteNum) {
        if (binding.deleteText != null) {
            binding.deleteText.setText(getString(R.string.delete_selected, deleteNum));
        }

        updateMenuState(deleteNum);

        if (isSelectAll()) {
            binding.selectAllButton.setText(R.string.unselect_all);
        } else {
            binding.selectAllButton.setText(R.string.select_all);
        }
    }

    /**
     * Rename needs exactly one selected item, while move and delete need at least one. With three
     * selected, rename is gray and disabled, move is enabled, and delete is enabled in red.
     */
    private void updateMenuState(int deleteNum) {
        //重命名
        if (deleteNum == 1) {
            binding.renameMenu.setEnabled(true);
            binding.renameText.setTextColor(getResources().getColor(R.color.shelf_manager_menu));
            binding.renameText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_rename, 0, 0, 0);
        } else {
            binding.renameMenu.setEnabled(false);
            binding.renameText.setTextColor(getResources().getColor(R.color.gray_C));
            binding.renameText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_rename_gray, 0, 0, 0);
        }

        //分组
        if (deleteNum > 0) {
            binding.moveGroupMenu.setEnabled(true);
            binding.moveGroupText.setTextColor(getResources().getColor(R.color.shelf_manager_menu));
            binding.moveGroupText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_move_group, 0, 0, 0);
        } else {
            binding.moveGroupMenu.setEnabled(false);
            binding.moveGroupText.setTextColor(getResources().getColor(R.color.gray_C));
            binding.moveGroupText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_move_group_gray, 0, 0, 0);
        }

        //删除
        if (deleteNum > 0) {
            binding.deleteMenu.setEnabled(true);
            binding.deleteText.setTextColor(getResources().getColor(R.color.red));
            binding.deleteText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_delete, 0, 0, 0);
        } else {
            binding.deleteMenu.setEnabled(false);
            binding.deleteText.setTextColor(getResources().getColor(R.color.gray_C));
            binding.deleteText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_delete_gray, 0, 0, 0);
        }
    }

    public void onDeleteFinish() {
        exitEditMode();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null || adapter.isEditMode()) {
            return;
        }

        try {
            ShelfInfo shelfInfo = adapter.getShelfInfos().get(position);
            if (shelfInfo.showType == ShelfInfo.TYPE_BOOK_GROUP) {
                openSubGroup(shelfInfo, position);
            } else {
                IBook book = shelfInfo.book;
                // Tapping the book whose reading progress the adapter is showing clears that
                // progress display first.
                if (book != null && book.isValid() && book.getBookId().equals(adapter.getReadingBookId())) {
                    adapter.clearReadingProgress();
                }

                if (canOpenItem(shelfInfo, position)) {
                    // The cover view's tag, when set, holds a Boolean marking the item as an ad;
                    // without a tag the click counts as a non-ad.
                    SimpleDraweeView coverView = (SimpleDraweeView) view.findViewById(R.id.msgImage);
                    boolean isAd = false;
                    if (coverView != null && coverView.getTag() != null) {
                        isAd = (boolean) coverView.getTag();
                    }
                    openShelfItem(shelfInfo, isAd);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * The last grid position always opens, whatever its type. A TYPE_BOOK item with the off-shelf
     * flag shows the removal dialog and returns false, and one reported off the shelf shows a
     * toast and returns false. An operation item needs an activity, plus, local and web items
     * always open, and null or any other type stays false.
     */
    private boolean canOpenItem(ShelfInfo shelfInfo, int position) {
        boolean open = false;
        if (shelfInfo != null) {
            if (position == adapter.getCount() - 1) {
                open = true;
            } else if (shelfInfo.showType == ShelfInfo.TYPE_BOOK) {
                final Book book = (Book) shelfInfo.book;
                if (book != null) {
                    if (Book.OFF_THE_SHELF.equals(book.getOffShelf())) {
                        showOffShelfDialog(book);
                    } else if (shelfInfo.book.isOffTheShelf()) {
                        showToast(R.string.off_the_shelf_and_deleted);
                    } else {
                        open = true;
                    }
                }
            } else if (shelfInfo.showType == ShelfInfo.TYPE_OPP) {
                open = shelfInfo.oppContent != null && shelfInfo.oppContent.activity != null;
            } else if (shelfInfo.showType == ShelfInfo.TYPE_PLUS) {
                open = true;
            } else if (shelfInfo.showType == ShelfInfo.TYPE_LOCAL_BOOK) {
                open = true;
            } else if (shelfInfo.showType == ShelfInfo.TYPE_WEB_BOOK) {
                open = true;
            }
        }
        return open;
    }

    /**
     * Offers to remove an off-shelf book; only the confirm button calls deleteBook.
     */
    public void showOffShelfDialog(final Book book) {
        new AlertDialog(this).setMessage(R.string.off_shelf_message).setLeftButton(R.string.off_shelf_cancel, null).setRightButton(R.string.off_shelf_yes, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteBook(book);
            }
        }).show();
    }

    @SuppressLint("CheckResult")
    private void deleteBook(final Book book) {
        ShelfManager.getInstance().removeBook(book.bookId).subscribe(new Consumer() {
            @Override
            public void accept(Object rxVoid) throws Exception {
                onBookDeleted((RxVoid) rxVoid);
            }

            public void onBookDeleted(RxVoid rxVoid) throws Exception {
                for (int i = group.infos.size() - 1; i >= 0; i--) {
                    if (group.infos.get(i).book == book) {
                        group.infos.remove(i);
                    }
                }
                // The book is also dropped from AnchorBookStore, and then the screen either
                // refreshes or closes if the group became empty.
                AnchorBookStore.getInstance().removeBook(book);
                refreshOrFinish();
            }
        });
    }

    private void openSubGroup(ShelfInfo shelfInfo, int position) {
        Intent intent = new Intent(this, BookGroupDetailActivity.class);
        intent.putExtra(KEY_BOOK_GROUP, shelfInfo.bookGroup);
        startActivity(intent);
    }

    /**
     * A read statistic is reported for any tapped item that carries a book, including operation
     * items that have one.
     */
    private void openShelfItem(final ShelfInfo shelfInfo, boolean isAd) {
        IBook shelfBook = shelfInfo.book;
        if (shelfBook != null) {
            ShelfStatistics.reportBookRead(getPagePath(), shelfBook);
        }
        final OppContent oppContent = shelfInfo.oppContent;
        if (shelfInfo.showType == ShelfInfo.TYPE_BOOK) {
            final Book book = (Book) shelfBook;
            if (book != null) {
                // Opening clears the book's update marker before any other step.
                book.setUpdateStatus(false);
                if (book.isValid()) {
                    final String groupName = book.getGroupName();
                    // The stored copy's read type, when one exists, overrides the shelf copy's
                    // read type and is written back onto it.
                    Book storedBook = ShelfRepository.getInstance().getBook(book.getBookId());
                    int readType = book.getReadType();
                    if (storedBook != null) {
                        readType = storedBook.getReadType();
                        book.setReadType(readType);
                    }

                    PlayerService player = HMApp.getPlayer();
                    // If the player is currently playing this same book, the tap is forced onto
                    // the listening path.
                    if (player != null && player.isPlaying()) {
                        IBook currentBook = player.getCurrentBook();
                        if (currentBook != null && currentBook.getBookId().equals(book.bookId)) {
                            readType = Book.BOOK_READ_TYPE_TTS;
                        }
                    }

                    if (readType == Book.BOOK_READ_TYPE_READ) {
                        runAfterBookDetail(book, new Runnable() {
                            @Override
                            public void run() {
                                FileLogger.getInstance().d("jdoe", "read book from shelf >>> name:" + book.name + ", id:" + book.id + ", chapter:" + book.readTextChapterId);
                                // Restores the group name captured before runAfterBookDetail, so
                                // the book keeps the group it had before the detail data was
                                // merged in.
                                book.setGroupName(groupName);
                                if (book.hasText()) {
                                    // pendingShelfInfo is set before opening so onStop can move
                                    // the item to the front, and returnedShelfInfo is set after so
                                    // onResume can mark it read.
                                    pendingShelfInfo = shelfInfo;
                                    book.setLastReadTime(DateTimeUtil.getServerTime());
                                    BookOpener.getInstance().open(BookGroupDetailActivity.this, book, "from_bookshelf", null);
                                    returnedShelfInfo = shelfInfo;
                                } else {
                                    showToast(R.string.off_the_shelf_by_publisher);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        runAfterBookDetail(book, new Runnable() {
                            @Override
                            public void run() {
                                FileLogger.getInstance().d("jdoe", "listen book from shelf >>> name:" + book.name + ", id:" + book.id + ", chapter:" + book.listenAudioChapterId);
                                book.setGroupName(groupName);
                                if (!book.hasAudio() && !book.hasText()) {
                                    showToast(R.string.off_the_shelf_by_publisher);
                                } else {
                                    pendingShelfInfo = shelfInfo;
                                    book.setLastReadTime(DateTimeUtil.getServerTime());
                                    if (book.canPlay()) {
                                        BookOpener.getInstance().listen(BookGroupDetailActivity.this, book, "from_bookshelf", null);
                                    } else {
                                        HMToast.show(BookGroupDetailActivity.this, R.string.book_not_support_read_because_copyright);
                                        BookOpener.getInstance().open(BookGroupDetailActivity.this, book, "from_bookshelf", null);
                                    }
                                    returnedShelfInfo = shelfInfo;
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    // Runs straight away, without waiting for the detail query, which may still be
                    // in flight.
                    ShelfManager.getInstance().updateRecent(book);
                } else if (oppContent != null && oppContent.activity != null) {
                    ShelfStatistics.reportOppAdClick(oppContent.activity, isAd);
                    handleOppContent(shelfInfo.oppContent);
                }
                ShelfManager.getInstance().updateRecent(book);
            }
        } else if (shelfInfo.showType == ShelfInfo.TYPE_OPP) {
            // Operation items report an ad click, route through their activity's router, and are
            // remembered for marking read on return.
            ShelfStatistics.reportOppAdClick(oppContent.activity, isAd);
            handleOppContent(shelfInfo.oppContent);
            returnedShelfInfo = shelfInfo;
        } else if (shelfInfo.showType == ShelfInfo.TYPE_LOCAL_BOOK) {
            // Local books open in the reader or in listening mode according to their progress read
            // type. Any other read type opens nothing, but the item is still remembered for
            // onResume.
            if (shelfBook.getProgress().getReadType() == Book.BOOK_READ_TYPE_READ) {
                BookOpener.getInstance().open(this, shelfBook, "from_bookshelf", null);
            } else if (shelfBook.getProgress().getReadType() == Book.BOOK_READ_TYPE_TTS) {
                BookOpener.getInstance().listen(this, shelfBook, "from_bookshelf", null);
            }
            returnedShelfInfo = shelfInfo;
        } else if (shelfInfo.showType == ShelfInfo.TYPE_WEB_BOOK && shelfInfo.book instanceof WebBook) {
            WebBook book = (WebBook) shelfInfo.book;
            int readType = book.getProgress().getReadType();
            // Web books open in the reader for the read type, for read type 4 or for a dynamic
            // plate, and open in listening mode in every other case.
            if (readType == Book.BOOK_READ_TYPE_READ || readType == 4 || book.isDynamicPlate()) {
                BookOpener.getInstance().open(this, book, "from_bookshelf", null);
            } else {
                BookOpener.getInstance().listen(this, book, "from_bookshelf", null);
            }
            returnedShelfInfo = shelfInfo;
        }
    }

    /**
     * Without a network the action runs at once with the data already on the book. Otherwise any
     * earlier request is disposed first, so only the most recent tap can run its action.
     */
    private void runAfterBookDetail(final Book book, final Runnable action) {
        if (!IflyHelper.isConnectNetwork(this)) {
            action.run();
            return;
        }

        RxUtils.dispose(loadingDisposable);

        // A book already in QUERIED_BOOKS skips the request. On success its id is added, so each
        // id is fetched at most once while the set holds it.
        if (QUERIED_BOOKS.contains(book.getBookId())) {
            action.run();
        } else {
            final String userId = UserManager.getUser().getUserId();
            showLoadingDialog(true);
            // The loading dialog is hidden in doFinally, so it closes on success, on failure and
            // on disposal alike. Results are handled on the main thread.
            loadingDisposable = BookOpener.getInstance().fetchBookDetail(userId, book.getBookId(), null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoadingDialog();
                        }
                    })
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object result) throws Exception {
                            onQueryResult((ApiResult<BookDetailInfo>) result);
                        }

                        public void onQueryResult(ApiResult<BookDetailInfo> result) throws Exception {
                            // The action runs only after a successful result has been merged into
                            // the book. A failed result or an error shows a toast and the book is
                            // not opened.
                            if (result.success()) {
                                QUERIED_BOOKS.add(book.getBookId());
                                HMBaseActivity.updateBookInfo(book, result.data.getBook());
                                action.run();
                            } else {
                                showToast("查询书籍信息失败");
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object e) throws Exception {
                            onQueryError((Throwable) e);
                        }

                        public void onQueryError(Throwable e) throws Exception {
                            showToast("查询书籍信息失败");
                        }
                    });
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null || ListUtils.isEmpty(adapter.getShelfInfos())) {
            return true;
        }

        intoEditMode();
        adapter.selectItem(position);
        binding.deleteText.setText(getString(R.string.delete_selected, adapter.getSelectedCount()));
        return true;
    }


    /**
     * An empty group is removed from GroupManager and the screen closes; otherwise edit mode is
     * left, which also resets the selection UI.
     */
    private void refreshOrFinish() {
        if (group.infos.size() <= 0) {
            GroupManager.getInstance().removeGroup(group.name);
            finish();
        } else {
            exitEditMode();
        }
    }


    /**
     * The router is chosen by the content's activity, and a null content is ignored.
     */
    private void handleOppContent(OppContent oppContent) {
        if (oppContent != null) {
            OppActionRouter.forActivity(oppContent.activity).route(this, oppContent);
        }
    }


    @Override
    protected void setImmersiveStatusBar() {
        if (AppConfig.isTranslucentStatusBarEnabled()) {
            initStatusBarView();
            if (statusBarView == null) {
                statusBarView = findViewById(R.id.status_view);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
                layoutParams.height = CommonUtils.getStatusBarHeight(this);
                statusBarView.setLayoutParams(layoutParams);
            }
            int bgColor = 0;
            ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusBarView, bgColor, false, false, true, false, false);
        } else {
            super.setImmersiveStatusBar();
        }
    }

    private void initStatusBarView() {
        // The status view is sized to the status bar height only once; later calls reuse it and
        // only reapply the style.
        if (statusBarView == null) {
            statusBarView = findViewById(R.id.status_view);
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = CommonUtils.getStatusBarHeight(this);
            statusBarView.setLayoutParams(layoutParams);
        }
        int bgColor = getResources().getColor(R.color.matrix_title_color);
        ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusBarView, bgColor, false, false, true, false, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pendingShelfInfo != null) {
            moveToFront(pendingShelfInfo);
            pendingShelfInfo = null;
        }
    }

    @Override
    public void onDestroy() {
        // Disposing before super.onDestroy stops a pending detail request from running its
        // callback on a destroyed screen.
        RxUtils.dispose(loadingDisposable);
        super.onDestroy();
    }

    /**
     * Removing and then inserting at index 0 moves the item to the front. If it was not in the
     * list, remove returns false and the item is inserted anyway.
     */
    private void moveToFront(ShelfInfo shelfInfo) {
        if (adapter == null) {
            return;
        }
        List<ShelfInfo> shelfInfos = adapter.getShelfInfos();
        shelfInfos.remove(shelfInfo);
        shelfInfos.add(0, shelfInfo);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.isEditMode()) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }
}
