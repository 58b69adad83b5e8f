package com.alnedex.hmreader.common.file;

import android.os.Environment;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextCatalog;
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

    /** Where the offline voice packs are kept. */
    public String getPackDirPath() {
        return dir("voice").getPath();
    }

    /** The resource file of an offline voice, under the pack directory. */
    public String getVoiceResPath(String voiceName, int type) {
        return voiceName + "_" + type + ".res";
    }

    /** The downloaded copy of an audio address. */
    public static String getLocalPath(String url) {
        return new File(dir("audio"), MD5Util.getMD5(url)).getPath();
    }

    public static File getCoverDir() {
        return dir("cover");
    }

    /** Where the shelf backup is kept. */
    public static File getBackupDir() {
        return dir("backup");
    }

    /** The cover kept for a book that has none of its own, such as a picture of its web page. */
    public static File getCoverFile(String bookId) {
        return new File(getCoverDir(), MD5Util.getMD5(bookId) + ".jpg");
    }

    /** The cover read out of an epub file. */
    public static File getEpubCoverFile(String epubPath) {
        return new File(getCoverDir(), MD5Util.getMD5(epubPath));
    }

    /** A file or folder in the books folder: an imported book file, or a store book's folder by its id. */
    public static File getBookFile(String name) {
        return new File(dir("books"), name);
    }

    /** A store epub book's file: the whole book when full, else its trial part. */
    public static File getFile(boolean full, String bookId) {
        return getBookFile(bookId + (full ? ".epub" : ".trial.epub"));
    }

    /** Whether the book's chapters were downloaded; the catalog and type are those of the reader. */
    public boolean isDownloaded(Book book, TextCatalog catalog, int type) {
        return PreferenceUtils.getInstance().getBoolean(PREF_DOWNLOADED + book.getBookId(), false);
    }

    /** Whether a downloaded file of the chapter is in the book's folder. */
    public boolean hasChapterFile(String bookId, int chapterId) {
        return new File(getBookFile(bookId), chapterId + ".txt").isFile();
    }

    /** Whether a cached copy of the chapter is in the book's folder. */
    public boolean hasCachedChapter(String bookId, int chapterId) {
        return new File(getBookFile(bookId), chapterId + ".cache").isFile();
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
