/*
 * Holds an immutable result code and an optional description for an epub read.
 */
package com.iflytek.epub.model;

/**
 * 读 epub 的结果：0 成功，1 文件打不开或不是 epub，2 章节读取失败
 */
public class EPubError {

    private final int error;
    private final String errorDesc;

    public EPubError(int error, String errorDesc) {
        this.error = error;
        this.errorDesc = errorDesc;
    }

    public static EPubError ok() {
        return new EPubError(0, null);
    }

    public boolean success() {
        // Only code 0 counts as success; every other code is a failure.
        return error == 0;
    }

    public int getError() {
        return error;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
