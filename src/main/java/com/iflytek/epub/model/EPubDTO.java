/*
 * Pairs the data read from an epub with its EPubError. The error factories leave data null, and
 * success() checks the error, not the data.
 */
package com.iflytek.epub.model;

/**
 * 读 epub 得到的数据及结果
 */
public class EPubDTO<T> {

    public T data;
    public EPubError error;

    public static <T> EPubDTO<T> success(T data) {
        EPubDTO<T> dto = new EPubDTO<>();
        dto.data = data;
        dto.error = EPubError.ok();
        return dto;
    }

    public static <T> EPubDTO<T> error(int error) {
        // Wraps a bare code with no description.
        return error(new EPubError(error, null));
    }

    public static <T> EPubDTO<T> error(EPubError error) {
        EPubDTO<T> dto = new EPubDTO<>();
        dto.error = error;
        return dto;
    }

    public boolean success() {
        // A missing error counts as failure.
        return error != null && error.success();
    }
}
