package com.iflytek.lab.util.debug;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.Logging;

/**
 * Trace of unusual events (with the stack that led to them) kept in the debug log file. It
 * records only while Logging is enabled.
 */
public class FileLog {

    private static final String TAG = "FileLog";

    private static volatile FileLog instance;

    private FileLog() {
    }

    public static FileLog getInstance() {
        if (instance == null) {
            synchronized (FileLog.class) {
                if (instance == null) {
                    instance = new FileLog();
                }
            }
        }
        return instance;
    }

    /**
     * Logs the message with the stack of the caller.
     */
    public void trace(String msg) {
        trace(new Throwable("trace"), msg);
    }

    /**
     * Logs the message with the cause and its stack.
     */
    public void trace(Throwable cause, String msg) {
        if (Logging.isEnabled()) {
            FileLogger.getInstance().d(TAG, msg + "\n" + ExceptionUtils.buildException(cause));
        }
    }
}
