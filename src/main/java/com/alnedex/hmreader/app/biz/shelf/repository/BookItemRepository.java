package com.alnedex.hmreader.app.biz.shelf.repository;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.LocalBookRepository;
import com.iflytek.lab.util.FileUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Finds the txt and epub files on the phone's storage.
 */
public class BookItemRepository {

    /**
     * Scans dir, or with dir null the storage roots, and all folders below it. classifyType 2
     * keeps the txt files, 4 the epub files, any other value both. onlyLocal leaves out removable
     * cards. Files already on the shelf are marked; each folder's files come in name order.
     */
    public Observable<DTO<List<LocalBookItem>>> loadBookItems(final Context context, final File dir, final int classifyType, final boolean onlyLocal) {
        return Observable.fromCallable(new Callable<DTO<List<LocalBookItem>>>() {
            @Override
            public DTO<List<LocalBookItem>> call() throws Exception {
                List<LocalBookItem> items = new ArrayList<>();
                Set<String> visited = new HashSet<>();
                if (dir != null) {
                    scan(dir, classifyType, items, visited);
                } else {
                    for (String root : getStorageRoots(context, onlyLocal)) {
                        scan(new File(root), classifyType, items, visited);
                    }
                }
                LocalBookRepository shelf = LocalBookRepository.getInstance();
                for (LocalBookItem item : items) {
                    item.isOnBookShelf = shelf.findByPath(item.filePath) != null;
                }
                return DTO.success(items);
            }
        });
    }

    /**
     * The readable storage roots: the phone's own storage first, then (unless onlyLocal) each
     * removable card, found above the app's folder on it.
     */
    public static String[] getStorageRoots(Context context, boolean onlyLocal) {
        Set<String> roots = new LinkedHashSet<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!onlyLocal && context != null) {
            File[] appDirs = ContextCompat.getExternalFilesDirs(context, null);
            for (int i = 1; i < appDirs.length; i++) {
                if (appDirs[i] == null) {
                    continue;
                }
                String path = appDirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/");
                if (index > 0) {
                    roots.add(path.substring(0, index));
                }
            }
        }
        return roots.toArray(new String[0]);
    }

    private static void scan(File dir, int classifyType, List<LocalBookItem> items, Set<String> visited) throws IOException {
        // linked folders may lead back to a folder already scanned
        if (!visited.add(dir.getCanonicalPath())) {
            return;
        }
        File[] files = FileUtils.filterSortFileByName(dir);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, classifyType, items, visited);
            } else if (classifyType != 4 && FileUtils.isSpecifyFormatFile(file, "txt")) {
                items.add(new LocalBookItem(2, file.getAbsolutePath(), file.length()));
            } else if (classifyType != 2 && FileUtils.isSpecifyFormatFile(file, "epub")) {
                items.add(new LocalBookItem(4, file.getAbsolutePath(), file.length()));
            }
        }
    }
}
