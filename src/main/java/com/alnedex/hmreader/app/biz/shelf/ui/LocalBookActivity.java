/*
 * Screen for importing book files from storage, in two modes switched by a radio group. One is a
 * scan list owned by LocalBookScanFragment; the other is a folder browser fed by
 * LocalBookDirPresenter through the LocalBookDirView callbacks. Whether dirLayout is visible
 * decides which mode the shared select-all and add-to-shelf buttons act on. Scan ticks live in the
 * fragment's adapter, and folder ticks live in DirAdapter.checkedPaths, cleared on every folder
 * change. The presenter and storageRoots are created only when folder mode is first shown, and the
 * presenter is detached in onDestroy.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookDirItem;
import com.alnedex.hmreader.app.biz.shelf.listener.LocalBookDirView;
import com.alnedex.hmreader.app.biz.shelf.presenter.LocalBookDirPresenter;
import com.alnedex.hmreader.app.biz.shelf.repository.BookItemRepository;
import com.alnedex.hmreader.common.util.FileUtils;
import com.iflytek.lab.util.DateTimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 导入本地书籍：智能扫描（LocalBookScanFragment，按类型分类）与手机目录（LocalBookDirPresenter）。
 * 勾选的文件加入书架。
 */
public class LocalBookActivity extends HMBaseActivity implements LocalBookDirView {

    /**
     * Intent key for the boolean passed on to LocalBookScanFragment.newInstance.
     */
    private static final String EXTRA_USE_DK_TYPE = "is.use.dk.type";

    private LocalBookScanFragment scanFragment;
    private View scanLayout;
    private View dirLayout;
    private TextView selectAllButton;
    private TextView addToShelfButton;

    private TextView dirPathText;
    private ListView dirListView;
    private View dirLoading;
    private View dirEmpty;
    private final DirAdapter dirAdapter = new DirAdapter();
    private LocalBookDirPresenter dirPresenter;
    /**
     * Absolute paths of the storage roots, set together with the presenter. onBackPressed compares
     * currentDir against them.
     */
    private String[] storageRoots;
    /** The folder listed, null for the storage roots. */
    private File currentDir;

    public static void start(Context context, boolean useDkType) {
        Intent intent = new Intent(context, LocalBookActivity.class);
        intent.putExtra(EXTRA_USE_DK_TYPE, useDkType);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_book);
        scanLayout = findViewById(R.id.scan_layout);
        dirLayout = findViewById(R.id.dir_layout);
        selectAllButton = (TextView) findViewById(R.id.select_all_layout);
        addToShelfButton = (TextView) findViewById(R.id.add_to_shelf);
        dirPathText = (TextView) findViewById(R.id.dir_path);
        dirListView = (ListView) findViewById(R.id.dir_list);
        dirLoading = findViewById(R.id.dir_loading);
        dirEmpty = findViewById(R.id.dir_empty);
        dirListView.setAdapter(dirAdapter);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((RadioGroup) findViewById(R.id.mode_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showDirMode(checkedId == R.id.mode_dir);
            }
        });
        ((RadioGroup) findViewById(R.id.classify_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked button into a classify code: 2 for txt, 4 for epub, 0
                // otherwise.
                scanFragment.changeClassify(checkedId == R.id.classify_txt ? 2 : checkedId == R.id.classify_epub ? 4 : 0);
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        addToShelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible dirLayout means folder mode, so the folder's ticks are added;
                // otherwise the scan fragment does the import.
                if (dirLayout.getVisibility() == View.VISIBLE) {
                    addDirBooksToShelf();
                } else {
                    scanFragment.markAllOnShelf();
                    scanFragment.importSelectedBooks();
                }
            }
        });
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDirItemClick(dirAdapter.getItem(position));
            }
        });

        boolean useDkType = getIntent().getBooleanExtra(EXTRA_USE_DK_TYPE, false);
        // After the activity is recreated, the restored fragment is found here and reused instead
        // of being added a second time.
        scanFragment = (LocalBookScanFragment) getSupportFragmentManager().findFragmentById(R.id.local_book_container);
        if (scanFragment == null) {
            scanFragment = LocalBookScanFragment.newInstance(0, useDkType);
            // commitNow attaches the fragment before onCreate goes on.
            getSupportFragmentManager().beginTransaction().add(R.id.local_book_container, scanFragment).commitNow();
        }
        // The add button starts with a count of 0 and disabled.
        setAddToShelf(0);
    }

    @Override
    protected void onDestroy() {
        if (dirPresenter != null) {
            // The presenter exists only if folder mode was ever opened.
            dirPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // in the folder browser, back goes up a folder first
        if (dirLayout.getVisibility() == View.VISIBLE && currentDir != null) {
            File parent = currentDir.getParentFile();
            // The check compares absolute path strings with the root paths, using equals.
            boolean isRoot = Arrays.asList(storageRoots).contains(currentDir.getAbsolutePath());
            openDir(isRoot || parent == null ? null : parent);
            return;
        }
        super.onBackPressed();
    }

    public void setSelectAllLayoutStatus(boolean enabled) {
        selectAllButton.setEnabled(enabled);
    }

    public void setAddToShelfStatus(boolean enabled) {
        addToShelfButton.setEnabled(enabled);
    }

    /** The select-all button and the add button after the scan list or its ticks changed. */
    public void setSelectAllAndAddShelfState() {
        // Folder mode keeps its own button state through setAddToShelf, so the scan counts are not
        // applied there.
        if (dirLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // selectable counts scan files not on the shelf; checked counts ticked files. With 5 and 5
        // the text is "deselect all", with 5 and 3 it is "select all", and with 0 selectable the
        // button is disabled.
        int selectable = scanFragment.getSelectedCount();
        int checked = scanFragment.getCheckedCount();
        setSelectAllLayoutStatus(selectable > 0);
        selectAllButton.setText(selectable > 0 && checked == selectable ? R.string.local_book_deselect_all : R.string.local_book_select_all);
        setAddToShelf(checked);
    }

    public void setAddToShelf(int checkedCount) {
        // The count fills the format argument of local_book_add_to_shelf, and the button is
        // enabled only above 0.
        addToShelfButton.setText(getString(R.string.local_book_add_to_shelf, checkedCount));
        setAddToShelfStatus(checkedCount > 0);
    }

    private void toggleSelectAll() {
        // When everything tickable is ticked (also 0 of 0), the ticks are cleared. Otherwise the
        // adapter is reached through the fragment's record_list and ticks all.
        if (scanFragment.getCheckedCount() == scanFragment.getSelectedCount()) {
            scanFragment.deselectAll();
        } else {
            View list = scanFragment.getView() == null ? null : scanFragment.getView().findViewById(R.id.record_list);
            // With no fragment view, or another adapter type, nothing is ticked, but the button
            // state is still recomputed.
            if (list instanceof ListView && ((ListView) list).getAdapter() instanceof LocalBookAdapter) {
                ((LocalBookAdapter) ((ListView) list).getAdapter()).selectAll();
            }
        }
        setSelectAllAndAddShelfState();
    }

    private void showDirMode(boolean dirMode) {
        scanLayout.setVisibility(dirMode ? View.GONE : View.VISIBLE);
        dirLayout.setVisibility(dirMode ? View.VISIBLE : View.GONE);
        // The folder browser has no select-all, so the button is hidden there.
        selectAllButton.setVisibility(dirMode ? View.GONE : View.VISIBLE);
        if (dirMode) {
            if (dirPresenter == null) {
                dirPresenter = new LocalBookDirPresenter();
                dirPresenter.attachView(this);
                // The roots must be loaded before the first openDir, which passes them to the
                // presenter.
                storageRoots = BookItemRepository.getStorageRoots(this, false);
                openDir(null);
            } else {
                // Coming back to folder mode keeps the folder's ticks and shows their count.
                setAddToShelf(dirAdapter.checkedPaths.size());
            }
        } else {
            // Coming back to scan mode recomputes both buttons from the fragment.
            setSelectAllAndAddShelfState();
        }
    }

    private void openDir(File dir) {
        currentDir = dir;
        // Every folder change, going up included, drops the ticks and zeroes the count.
        dirAdapter.checkedPaths.clear();
        setAddToShelf(0);
        dirPathText.setText(dir == null ? getString(R.string.local_book_storage) : dir.getAbsolutePath());
        // The results come back through showLoading, showItems, showEmpty and hideLoading.
        dirPresenter.loadLocalBooks(dir, storageRoots);
    }

    private void onDirItemClick(LocalBookDirItem item) {
        // File type 0 marks a folder, which is opened. A book already on the shelf ignores the
        // tap.
        if (item.getFileType() == 0) {
            openDir(new File(item.getFilePath()));
        } else if (!item.isOnBookShelf) {
            // remove gives false when the path was not ticked, and then it is added, so each tap
            // toggles.
            if (!dirAdapter.checkedPaths.remove(item.getFilePath())) {
                dirAdapter.checkedPaths.add(item.getFilePath());
            }
            dirAdapter.notifyDataSetChanged();
            setAddToShelf(dirAdapter.checkedPaths.size());
        }
    }

    /** The ticked files of the folder go on the shelf as read now. */
    private void addDirBooksToShelf() {
        List<LocalBook> books = new ArrayList<>();
        // Only rows currently listed and ticked are built, each with an id from
        // FileUtils.getBookId and a fresh progress stamped with the server time.
        for (LocalBookDirItem item : dirAdapter.items) {
            if (dirAdapter.checkedPaths.contains(item.getFilePath())) {
                LocalBook book = new LocalBook(item.getFilePath(), FileUtils.getBookId(item.getFilePath()));
                book.setProgress(new BookProgress(book.bookId, 1, 0, Book.BOOK_READ_TYPE_READ, DateTimeUtil.getServerTime()));
                books.add(book);
                // Marking the row at once hides its checkbox and shows the on-shelf marker on the
                // next redraw, without waiting for the presenter.
                item.isOnBookShelf = true;
            }
        }
        dirPresenter.addToShelf(books);
        dirAdapter.checkedPaths.clear();
        dirAdapter.notifyDataSetChanged();
        setAddToShelf(0);
        // The toast reports how many books were handed to the presenter.
        showToast(getString(R.string.import_book_tips, books.size()));
    }

    @Override
    public void showLoading() {
        dirLoading.setVisibility(View.VISIBLE);
        // The empty view is hidden while a folder loads.
        dirEmpty.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        dirLoading.setVisibility(View.GONE);
    }

    @Override
    public void showItems(List<LocalBookDirItem> items) {
        dirEmpty.setVisibility(View.GONE);
        // The list is replaced by reference. The ticks were already cleared by openDir.
        dirAdapter.items = items;
        dirAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        // A new empty list makes getCount return 0 while the empty view shows.
        dirAdapter.items = new ArrayList<>();
        dirAdapter.notifyDataSetChanged();
        dirEmpty.setVisibility(View.VISIBLE);
    }

    /** Rows of the folder browser: folders with their book count, books with their size. */
    private class DirAdapter extends BaseAdapter {

        List<LocalBookDirItem> items = new ArrayList<>();
        /**
         * Ticks are kept as path strings, so getView, onDirItemClick and addDirBooksToShelf match
         * rows by path.
         */
        final Set<String> checkedPaths = new HashSet<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public LocalBookDirItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids do not stay with a row when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so every field below is set on each call to clear what the
                // row showed before.
                convertView = LayoutInflater.from(LocalBookActivity.this).inflate(R.layout.local_book_dir_item, parent, false);
            }
            LocalBookDirItem item = getItem(position);
            boolean isDir = item.getFileType() == 0;
            ((TextView) convertView.findViewById(R.id.dir_item_type)).setText(isDir ? getString(R.string.local_book_folder) : item.getFileType() == 4 ? "EPUB" : "TXT");
            ((TextView) convertView.findViewById(R.id.dir_item_name)).setText(item.getFileName());
            ((TextView) convertView.findViewById(R.id.dir_item_info)).setText(isDir ? getString(R.string.local_book_folder_count, item.getFileNumber()) : item.getFileSize());
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.dir_item_check);
            // Folders and books already on the shelf get no checkbox, which matches the taps
            // onDirItemClick ignores.
            checkBox.setVisibility(isDir || item.isOnBookShelf ? View.GONE : View.VISIBLE);
            checkBox.setChecked(checkedPaths.contains(item.getFilePath()));
            convertView.findViewById(R.id.dir_item_on_shelf).setVisibility(item.isOnBookShelf ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
