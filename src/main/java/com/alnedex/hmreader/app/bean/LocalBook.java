/*
 * Represents a file on the device as an IBook, stored in LOCAL_BOOK through LocalBookDao. The
 * two-argument constructor builds a new entry by reading the file's name, suffix and length. The
 * seven-argument one restores every persisted column when a row is read. Reading progress lives in
 * a field that is not persisted and that callers attach with setProgress, and equality rests on
 * bookId alone.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.MD5Util;
import com.iflytek.lab.util.StringUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;
import org.greenrobot.greendao.annotation.Unique;

import java.io.File;

/**
 * 本地书籍（SD卡上的 txt 或 epub 文件）
 */
@Entity
public class LocalBook implements IBook {

    @Id
    public Long id;
    /** 书籍ID */
    @Unique
    public String bookId;
    /** 书名，取文件名 */
    public String name;
    /** 文件路径 */
    public String path;
    /** 2：txt，4：epub */
    public int type;
    /** 文件大小（字节） */
    public long fileSize;
    /** 分组名 */
    public String groupName;

    /** 阅读进度，不入本表 */
    @Transient
    public IBookProgress progress;

    /**
     * A blank bookId is made from the path, so the same file keeps the same id. Name, type and
     * size come from the file.
     */
    public LocalBook(String path, String bookId) {
        this.path = path;
        this.bookId = StringUtils.isNotBlank(bookId) ? bookId : MD5Util.getMD5(path);
        File file = new File(path);
        String fileName = file.getName();
        // lastIndexOf finds the last dot, so "/sdcard/a.b.TXT" gives name "a.b" and suffix "txt",
        // hence type 2.
        int dot = fileName.lastIndexOf('.');
        // dot > 0 excludes a leading dot: for ".txt" the whole name is kept and the suffix is
        // empty, so type stays 0, as it also does for any suffix other than txt or epub.
        this.name = dot > 0 ? fileName.substring(0, dot) : fileName;
        String suffix = dot > 0 ? fileName.substring(dot + 1).toLowerCase() : "";
        if ("txt".equals(suffix)) {
            this.type = 2;
        } else if ("epub".equals(suffix)) {
            this.type = 4;
        }
        // File.length() returns 0 when the file does not exist, so a wrong path still builds an
        // object with size 0.
        this.fileSize = file.length();
    }

    /**
     * Takes every stored column in table order; LocalBookDao.readEntity calls it, and progress is
     * left null.
     */
    public LocalBook(Long id, String bookId, String name, String path, int type, long fileSize, String groupName) {
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.path = path;
        this.type = type;
        this.fileSize = fileSize;
        this.groupName = groupName;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    /** An epub cover is read from the file itself, so no cover address is kept. */
    @Override
    public String getCover() {
        return null;
    }

    /**
     * No field holds charging, anchor or audio data, so this method and the ones down to
     * isOffTheShelf return the same fixed value for every local book.
     */
    @Override
    public String getChargeMode() {
        return "0";
    }

    @Override
    public boolean isChargeByBook() {
        return false;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public String getDefaultAnchorId() {
        return null;
    }

    @Override
    public long getDefaultBackAudioId() {
        return 0;
    }

    @Override
    public boolean isPublished() {
        return true;
    }

    @Override
    public boolean hasAudio() {
        return false;
    }

    @Override
    public boolean isOffTheShelf() {
        return false;
    }

    @Override
    public boolean isValid() {
        // Only bookId and path are checked; a book whose suffix left type at 0 still counts as
        // valid.
        return StringUtils.isNotBlank(bookId) && StringUtils.isNotBlank(path);
    }

    @Override
    public IBookProgress getProgress() {
        return progress;
    }

    @Override
    public void setProgress(IBookProgress progress) {
        this.progress = progress;
    }

    @Override
    public String desc() {
        return "LocalBook(bookId:" + bookId + ", path:" + path + ")";
    }

    @Override
    public boolean sharable() {
        return false;
    }

    @Override
    public boolean canPlay() {
        return true;
    }

    /** Identity is bookId, as for WebBook. */
    @Override
    public boolean equals(Object obj) {
        // id, path and groupName are ignored, so a saved row and a freshly built copy of the same
        // file compare equal; two books with null bookId are also equal, and hashCode returns 0
        // for both to match.
        if (this == obj) {
            return true;
        }
        // instanceof rejects null and any other IBook type, so a WebBook with the same bookId is
        // not equal.
        if (!(obj instanceof LocalBook)) {
            return false;
        }
        LocalBook book = (LocalBook) obj;
        return bookId != null ? bookId.equals(book.bookId) : book.bookId == null;
    }

    @Override
    public int hashCode() {
        return bookId != null ? bookId.hashCode() : 0;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
