/*
 * Builds the unchecked exception used for local TXT book failures. Each static factory puts the
 * book's name in front when a book is given, writes the message (and the cause, if there is one)
 * to FileLog, and returns the exception instead of throwing it. Callers therefore write throw
 * LocalTXTException.noNextChapter(...) themselves. The constructors pass straight through to
 * RuntimeException.
 */
package com.alnedex.hmreader.app.exp.localtxt;

import com.iflytek.lab.util.debug.FileLog;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;

public class LocalTXTException extends RuntimeException {
    public LocalTXTException() {
    }

    public LocalTXTException(String message) {
        super(message);
    }

    public LocalTXTException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Generic factory. With a book named A and msg "x", the message becomes "A ->x", with no space
     * after the arrow, unlike the other factories.
     */
    public static final LocalTXTException create(LocalBook book, String msg) {
        if (book != null) {
            msg = book.getName() + " ->" + msg;
        }
        FileLog.getInstance().trace(msg);
        return new LocalTXTException(msg);
    }

    /**
     * The message carries the book name and the chapter index. The log entry is written when the
     * exception is built, even if the caller never throws it.
     */
    public static final LocalTXTException noPreviousChapter(LocalBook localBook, int chapterIndex) {
        StringBuilder strBuilder = new StringBuilder();
        if (localBook != null) {
            strBuilder.append(localBook.getName()).append(" -> ");
        }
        strBuilder.append("没有上一章了：chapterIndex=").append(chapterIndex).append(", chapterCount=");
        String msg = strBuilder.toString();
        FileLog.getInstance().trace(msg);
        return new LocalTXTException(msg);
    }

    public static final LocalTXTException noNextChapter(LocalBook localBook, int chapterIndex, int chapterCount) {
        StringBuilder strBuilder = new StringBuilder();
        if (localBook != null) {
            strBuilder.append(localBook.getName()).append(" -> ");
        }
        strBuilder.append("没有下一章了：chapterIndex=").append(chapterIndex).append(", chapterCount=").append
                (chapterCount);
        String msg = strBuilder.toString();
        FileLog.getInstance().trace(msg);
        return new LocalTXTException(msg);
    }

    public static final LocalTXTException playError(LocalBook localBook, int chapterIndex, int error) {
        StringBuilder strBuilder = new StringBuilder();
        if (localBook != null) {
            strBuilder.append(localBook.getName()).append(" -> ");
        }
        strBuilder.append("播放出错：chapterIndex=").append(chapterIndex).append(", error=").append(error);
        String msg = strBuilder.toString();
        FileLog.getInstance().trace(msg);
        return new LocalTXTException(msg);
    }

    public static final LocalTXTException emptyContent(LocalBook localBook, String path) {
        StringBuilder strBuilder = new StringBuilder();
        if (localBook != null) {
            strBuilder.append(localBook.getName()).append(" -> ");
        }
        strBuilder.append("加载内容为空：chapterIndex=").append(path);
        String msg = strBuilder.toString();
        FileLog.getInstance().trace(msg);
        return new LocalTXTException(msg);
    }

    /**
     * Overload for a thrown failure. The cause is logged with the message and also attached as the
     * exception's cause, so the original stack trace survives when this is thrown.
     */
    public static final LocalTXTException loadError(LocalBook localBook, int chapterIndex, String path, Throwable cause) {
        StringBuilder strBuilder = new StringBuilder();
        if (localBook != null) {
            strBuilder.append(localBook.getName()).append(" -> ");
        }
        strBuilder.append("加载出错:chapterIndex=").append(chapterIndex).append(" -> ").append(path);
        String msg = strBuilder.toString();
        FileLog.getInstance().trace(cause, msg);
        return new LocalTXTException(msg, cause);
    }

    /**
     * Overload for a failed DTO result. result must be non-null because errorType is read before
     * any check. The error code is added to the message. When result.exp is set, it is logged and
     * chained as the cause; otherwise only the text is logged.
     */
    public static final LocalTXTException loadError(LocalBook localBook, int chapterIndex, String path, DTO<?> result) {
        StringBuilder strBuilder = new StringBuilder();
        if (localBook != null) {
            strBuilder.append(localBook.getName()).append(" -> ");
        }
        strBuilder.append("加载出错:chapterIndex=").append(chapterIndex).append(" -> ").append(path).append(", errorCode="
        ).append(result.errorType);

        LocalTXTException exception = null;
        if (result.exp == null) {
            String msg = strBuilder.toString();
            FileLog.getInstance().trace(msg);
            exception = new LocalTXTException(msg);
        } else {
            String msg = strBuilder.toString();
            FileLog.getInstance().trace(result.exp, msg);
            exception = new LocalTXTException(strBuilder.toString(), result.exp);
        }

        return exception;
    }
}
