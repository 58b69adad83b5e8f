package com.alnedex.hmreader.app.exp.webbook;

import com.alnedex.hmreader.app.bean.DTO;

/**
 * Unchecked exception for failures reading a web book's pages, made to be reported.
 */
public class WebBookException extends RuntimeException {

    public WebBookException(String message) {
        super(message);
    }

    public WebBookException(String message, Throwable cause) {
        super(message, cause);
    }

    /** A page that could not be loaded or parsed; the result's exception, if any, is the cause. */
    public static WebBookException fromResult(String url, DTO<?> result) {
        String msg = "网页加载失败：" + url + ", errorCode=" + (result == null ? -1 : result.errorType);
        return result == null || result.exp == null ? new WebBookException(msg) : new WebBookException(msg, result.exp);
    }

    public static WebBookException fromThrowable(String url, Throwable cause) {
        return new WebBookException("网页解析出错：" + url, cause);
    }

    public static WebBookException noNextChapter(String url) {
        return new WebBookException("没有解析到下一章：" + url);
    }
}
