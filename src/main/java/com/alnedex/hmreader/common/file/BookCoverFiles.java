package com.alnedex.hmreader.common.file;

import android.os.Environment;

import com.iflytek.lab.util.MD5Util;
import com.iflytek.lab.util.PreferenceUtils;

import java.io.File;

/**
 * 应用在存储卡上的文件位置：书籍、封面与书架备份，以及书籍的下载、缓存标记。
 */
public class BookCoverFiles {

    private static final String ROOT_DIR = "hmreader";
    private static final String PREF_DOWNLOADED = "book.downloaded.";
    private static final String PREF_CACHED = "book.cached.";

    private static final BookCoverFiles INSTANCE = new BookCoverFiles();

    public static BookCoverFiles getInstance() {
        return INSTANCE;
    }

    private static File dir(String name) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), ROOT_DIR), name);
        dir.mkdirs();
        return dir;
    }

    public static File getCoverDir() {
        return dir("cover");
    }

    /** Where the shelf backup is kept. */
    public static File getBackupDir() {
        return dir("backup");
    }

    /** The cover read out of an epub file. */
    public static File getEpubCoverFile(String epubPath) {
        return new File(getCoverDir(), MD5Util.getMD5(epubPath));
    }

    /** A file or folder in the books folder: an imported book file, or a store book's folder by its id. */
    public static File getBookFile(String name) {
        return new File(dir("books"), name);
    }

    public static void setDownloaded(String bookId, boolean downloaded) {
        setFlag(PREF_DOWNLOADED + bookId, downloaded);
    }

    public static void setCached(String bookId, boolean cached) {
        setFlag(PREF_CACHED + bookId, cached);
    }

    private static void setFlag(String key, boolean value) {
        if (value) {
            PreferenceUtils.getInstance().putBoolean(key, true);
        } else {
            PreferenceUtils.getInstance().remove(key);
        }
    }
}
