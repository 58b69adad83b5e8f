/*
 * Lists one folder level for the local book browser. With no root directory it shows the readable
 * storage roots, otherwise the readable subfolders and txt or epub files of the given directory.
 * listLocalItems builds the items on the io scheduler, a flatMap sorts them, and the view receives
 * them on the main thread, with showEmpty for an empty or failed result. Each item carries an
 * upper-cased spelled name and a start type taken from its first character, and both feed the
 * sort. addToShelf hands chosen books straight to the local book repository.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookDirItem;
import com.alnedex.hmreader.app.biz.shelf.listener.LocalBookDirView;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.LocalBookRepository;
import com.alnedex.hmreader.common.util.SpellConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 此类的描述:本地书籍的文件夹列表
 */
public class LocalBookDirPresenter extends BasePresenter<LocalBookDirView> {

    /**
     * A null rootDir means the top level built from sdcardRoots; any other value lists that
     * directory's children.
     */
    public void loadLocalBooks(final File rootDir, final String[] sdcardRoots) {
        Observable.create(new ObservableOnSubscribe<List<LocalBookDirItem>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<List<LocalBookDirItem>> emitter) throws Exception {
                // The whole listing arrives as a single emission, so the flatMap sorts it in one
                // pass.
                RxUtils.onNextAndComplete(emitter, listLocalItems(rootDir, sdcardRoots));
            }
        }).flatMap(new Function<List<LocalBookDirItem>, io.reactivex.ObservableSource<? extends List<LocalBookDirItem>>>() {
            @Override
            public io.reactivex.ObservableSource<List<LocalBookDirItem>> apply(List<LocalBookDirItem> localBookDirItems) throws Exception {
                // A null list, returned when the directory cannot be listed, skips the sort.
                if (localBookDirItems != null) {
                    Collections.sort(localBookDirItems, new Comparator<LocalBookDirItem>() {
                        // Folders have file type 0 and files 2 or 4, so folders precede files;
                        // within each, start types run 2, 1, 0 (other characters, digits, letters)
                        // and ties compare spelled names. For example a digit-start folder (type
                        // 1) against a letter-start folder (type 0) gives 0 - 1 = -1, so the digit
                        // one comes first.
                        @Override
                        public int compare(LocalBookDirItem item1, LocalBookDirItem item2) {
                            // 文件夹永远在相同的分组文件显示列表前面
                            if (item1.getFileType() == 0 && item2.getFileType() != 0) {
                                return -1;
                            } else if (item1.getFileType() != 0 && item2.getFileType() == 0) {
                                return 1;
                            } else if (item1.getFileNameStartType() == item2.getFileNameStartType()) {
                                // 在同一组中，显示拼音排序
                                return item1.getFileNameSpell().compareTo(item2.getFileNameSpell());
                            } else {
                                // 起始类型值较大的分组排在前面
                                return item2.getFileNameStartType() - item1.getFileNameStartType();
                            }
                        }
                    });
                }
                return Observable.just(localBookDirItems);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
            // showLoading runs on subscription and hideLoading in doFinally, which follows
            // success, error or disposal, so the two stay paired.
            @Override
            public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                LocalBookDirView view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }
        }).doFinally(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                LocalBookDirView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
            }
        }).subscribe(new Consumer<List<LocalBookDirItem>>() {
            @Override
            public void accept(List<LocalBookDirItem> localBookDirItems) throws Exception {
                LocalBookDirView view = getView();
                if (view != null) {
                    // An empty or null listing, such as a directory with no readable folders or
                    // book files, shows the empty state instead of a list.
                    if (ListUtils.isNotEmpty(localBookDirItems)) {
                        view.showItems(localBookDirItems);
                    } else {
                        view.showEmpty();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors, including any thrown while listing or sorting, are logged and shown as
                // the empty state.
                Logging.d("reader_dev", throwable.getMessage());
                LocalBookDirView view = getView();
                if (view != null) {
                    view.showEmpty();
                }
            }
        });
    }


    /**
     * Builds unsorted items; returns null only when rootDir is given and
     * FileUtils.filterSortFileByName returns null for it.
     */
    public List<LocalBookDirItem> listLocalItems(File rootDir, String[] sdcardRoots) {
        List<LocalBookDirItem> list = new ArrayList<>();
        if (rootDir == null) {
            for (String sdcardRoot : sdcardRoots) {
                File sdcardRootDir = new File(sdcardRoot);
                LocalBookDirItem itemDir = null;
                // 如果sd卡根目录存在获取可读 并且是文件夹 即 不存在sdcard文件不存在和没有读sdcard的权限导致的问题
                if (sdcardRootDir.exists() && sdcardRootDir.isDirectory() && sdcardRootDir.canRead()) {
                    int childrenFilesNum = FileUtils.getMatchConditionFileNumber(sdcardRootDir, "epub", "txt");
                    itemDir = new LocalBookDirItem();
                    // The start type is taken from the first character of the upper-cased
                    // spelling: letter 0, digit 1, anything else 2; a spelling beginning with D
                    // gets 0, one beginning with 7 gets 1.
                    String spell = SpellConverter.getInstance().getSpell(sdcardRootDir.getName()).toUpperCase();
                    char first = spell.charAt(0);
                    if (Character.isLetter(first)) {
                        itemDir.setFileNameStartType(0);
                    } else if (Character.isDigit(first)) {
                        itemDir.setFileNameStartType(1);
                    } else {
                        itemDir.setFileNameStartType(2);
                    }
                    itemDir.setFileNameSpell(spell);
                    itemDir.setFileType(0);
                    itemDir.setFileName(sdcardRootDir.getName());
                    itemDir.setFilePath(sdcardRootDir.getAbsolutePath());
                    itemDir.setFileNumber(childrenFilesNum);
                }
                if (itemDir != null) {
                    list.add(itemDir);
                }
            }
        } else {
            // Entries come back in FileUtils' name order, but the flatMap sort reorders them
            // afterwards.
            File[] arr = FileUtils.filterSortFileByName(rootDir);
            if (arr == null) {
                list = null;
            } else {
                for (int i = 0; i < arr.length; i++) {
                    File file = arr[i];
                    LocalBookDirItem item = null;
                    // Unreadable entries, folders or files, are skipped and add no item.
                    if (file.canRead()) {
                        if (file.isDirectory()) {
                            // Folders store how many epub and txt files FileUtils counts under
                            // them, together with file type 0.
                            int childrenFilesNum = FileUtils.getMatchConditionFileNumber(file, "epub", "txt");
                            item = new LocalBookDirItem();
                            String spell = SpellConverter.getInstance().getSpell(file.getName()).toUpperCase();
                            char first = spell.charAt(0);
                            if (Character.isLetter(first)) {
                                item.setFileNameStartType(0);
                            } else if (Character.isDigit(first)) {
                                item.setFileNameStartType(1);
                            } else {
                                item.setFileNameStartType(2);
                            }
                            item.setFileNameSpell(spell);
                            item.setFileType(0);
                            item.setFileName(file.getName());
                            item.setFilePath(file.getAbsolutePath());
                            item.setFileNumber(childrenFilesNum);

                        } else {
                            String path = file.getAbsolutePath();
                            // Looked up before the format check so both txt and epub items are
                            // marked isOnBookShelf when the repository already holds a book with
                            // this absolute path.
                            LocalBook localBook = LocalBookRepository.getInstance().findByPath(path);
                            if (FileUtils.isSpecifyFormatFile(file, "txt")) {
                                // txt files become type 2 items; the shown name drops the suffix,
                                // while the spelling used for sorting is built from the full name.
                                item = new LocalBookDirItem();
                                item.setFileName(FileUtils.getFileNameWithoutSuffix(file));
                                item.setFileType(2);
                                item.setFilePath(path);
                                String spell = SpellConverter.getInstance().getSpell(file.getName()).toUpperCase();
                                char first = spell.charAt(0);
                                if (Character.isLetter(first)) {
                                    item.setFileNameStartType(0);
                                } else if (Character.isDigit(first)) {
                                    item.setFileNameStartType(1);
                                } else {
                                    item.setFileNameStartType(2);
                                }
                                item.setFileNameSpell(spell);
                                item.setFileSize(FileUtils.FormatFileSize(file));
                                if (localBook != null) {
                                    item.isOnBookShelf = true;
                                }
                            } else if (FileUtils.isSpecifyFormatFile(file, "epub")) {
                                // epub files become type 4 items, set up the same way as txt
                                // items; files of any other format add nothing.
                                item = new LocalBookDirItem();
                                item.setFileName(FileUtils.getFileNameWithoutSuffix(file));
                                String spell = SpellConverter.getInstance().getSpell(file.getName()).toUpperCase();
                                char first = spell.charAt(0);
                                if (Character.isLetter(first)) {
                                    item.setFileNameStartType(0);
                                } else if (Character.isDigit(first)) {
                                    item.setFileNameStartType(1);
                                } else {
                                    item.setFileNameStartType(2);
                                }
                                item.setFileNameSpell(spell);
                                item.setFileType(4);
                                item.setFilePath(path);
                                item.setFileSize(FileUtils.FormatFileSize(file));
                                if (localBook != null) {
                                    item.isOnBookShelf = true;
                                }
                            }
                        }
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Subscribes with no callbacks, so neither the result nor an error reaches the view, and no
     * scheduler is set here.
     */
    public void addToShelf(List<LocalBook> localBooks) {
        LocalBookRepository.getInstance().addBooks(localBooks).subscribe();
    }

}
