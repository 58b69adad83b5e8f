/*
 * Holds one entry of the folder browser as a plain bean: private fields behind getters and setters
 * that do no checks, so any value set is handed back unchanged.
 */
package com.alnedex.hmreader.app.biz.shelf.domain;

/**
 * One entry of the local folder browser: a folder (type 0), a txt (2) or an epub (4) file.
 */
public class LocalBookDirItem {

    /**
     * Uses the codes of the class comment; the file codes 2 and 4 are the same as those of
     * LocalBookItem.fileType.
     */
    private int fileType;
    private String fileName;
    private String filePath;
    /** 文件夹内 txt、epub 文件数 */
    private int fileNumber;
    /**
     * Kept as text, unlike LocalBookItem.fileSize, which is a byte count in a long; nothing here
     * converts between the two.
     */
    private String fileSize;
    /** 名称的拼写，用于排序 */
    private String fileNameSpell;
    /** 0 字母开头，1 数字开头，2 其他 */
    private int fileNameStartType;
    /**
     * Public and outside the getter and setter pattern, so it is read and written directly; it
     * starts false.
     */
    public boolean isOnBookShelf;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(int fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileNameSpell() {
        return fileNameSpell;
    }

    public void setFileNameSpell(String fileNameSpell) {
        this.fileNameSpell = fileNameSpell;
    }

    public int getFileNameStartType() {
        return fileNameStartType;
    }

    public void setFileNameStartType(int fileNameStartType) {
        this.fileNameStartType = fileNameStartType;
    }
}
