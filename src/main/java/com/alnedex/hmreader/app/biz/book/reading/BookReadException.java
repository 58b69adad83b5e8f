/*
 * Unchecked exception for reading failures that carries only a message.
 */
package com.alnedex.hmreader.app.biz.book.reading;

/**
 * 阅读时出现的异常，用于上报
 */
public class BookReadException extends RuntimeException {

    public BookReadException(String message) {
        super(message);
    }
}
