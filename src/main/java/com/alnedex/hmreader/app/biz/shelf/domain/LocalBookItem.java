package com.alnedex.hmreader.app.biz.shelf.domain;

/**
 * A txt or epub file found on the phone's storage.
 */
public class LocalBookItem {

    /** 2：txt，4：epub */
    public int fileType;
    public String filePath;
    /** 文件大小（字节） */
    public long fileSize;
    /** 书架上已有这本书 */
    public boolean isOnBookShelf;

    public LocalBookItem(int fileType, String filePath, long fileSize) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }
}
