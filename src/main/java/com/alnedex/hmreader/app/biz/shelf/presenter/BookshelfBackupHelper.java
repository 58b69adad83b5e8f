/*
 * Copies the app's database files to a backup directory and back again, each direction wrapped as
 * an Observable composed with RxUtils.rxScheduler(). Both directions find their files through
 * listDbFiles. Each file maps to a backup named by the MD5 of its file name, so backup and restore
 * agree on names only while the same mapping is used in all three places. Restore first checks
 * with hasAllBackups that every current database file has a backup, and only then copies; copyFile
 * does the byte copy in both directions.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import android.content.Context;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MD5Util;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.common.file.BookCoverFiles;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class BookshelfBackupHelper {

    private static final String LOG_TAG = "BookshelfBackupHelper";


    public static Observable<Boolean> backup(final Context context) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Boolean> emitter) throws Exception {
                boolean success = false;
                // No database directory or no matching file leaves success false, so an install
                // without database files reports a failed backup.
                File[] files = listDbFiles(context);
                if (files != null && files.length > 0) {
                    success = true;
                    for (File file : files) {
                        File backupFile = new File(BookCoverFiles.getBackupDir(), MD5Util.getMD5(file.getName()));
                        boolean result = copyFile(file, backupFile);
                        Logging.d(LOG_TAG, "backup " + file.getName() + " " + result);
                        // Stops at the first file that fails to copy; files copied before it stay
                        // in the backup directory.
                        if (!result) {
                            success = false;
                            break;
                        }
                    }
                }
                emitter.onNext(success);
            }
        }).compose(RxUtils.rxScheduler());
    }

    public static Observable<Integer> restore(final Context context) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                // Result codes: 1 when every file was copied back, 2 when some backup is missing,
                // 3 when no database files were found or a copy failed.
                int result = 3;
                File[] files = listDbFiles(context);
                if (files != null && files.length > 0) {
                    // Checked before any copy so that no database file is overwritten when any of
                    // the backups is missing.
                    if (hasAllBackups(files)) {
                        result = 1;
                        for (File file : files) {
                            File backupFile = new File(BookCoverFiles.getBackupDir(), MD5Util.getMD5(file.getName()));
                            boolean restore = copyFile(backupFile, file);
                            Logging.d(LOG_TAG, "restore " + file.getName() + " " + restore);
                            if (!restore) {
                                result = 3;
                                break;
                            }
                        }
                    } else {
                        result = 2;
                    }
                }
                emitter.onNext(result);
            }
        }).compose(RxUtils.rxScheduler());
    }

    private static boolean hasAllBackups(final File[] dbFiles) {
        for (File file : dbFiles) {
            File backupFile = new File(BookCoverFiles.getBackupDir(), MD5Util.getMD5(file.getName()));
            if (!backupFile.exists()) {
                return false;
            }
        }
        return true;
    }

    private static File[] listDbFiles(Context context) {
        File dbFile = context.getDatabasePath("reader.db");
        File dbFileParent = dbFile.getParentFile();
        // Matches every name containing reader.db, so companion files such as reader.db-journal
        // are handled with the main file; a missing directory yields null.
        return dbFileParent.exists() ? dbFileParent.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains("reader.db");
            }
        }) : null;
    }


    public static boolean copyFile(File src, File dst) {
        boolean result = false;
        BufferedSource source = null;
        BufferedSink sink = null;
        try {
            source = Okio.buffer(Okio.source(src));
            sink = Okio.buffer(Okio.sink(dst));
            // Moves up to 8 KiB at a time into the sink's buffer and writes out complete segments,
            // so memory stays bounded for large files; closing the sink writes whatever remains
            // buffered.
            while (!source.exhausted()) {
                source.read(sink.buffer(), 8 * 1024);
                sink.emitCompleteSegments();
            }
            source.close();
            sink.close();
            result = true;
        } catch (IOException e) {
            FileUtils.closeObj(source);
            FileUtils.closeObj(sink);
        }
        return result;
    }

}
