package com.iflytek.lab.util;

import android.content.Context;

import com.iflytek.lab.IflyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log that is also kept in a file (log/debug.log in the app's external files folder), so
 * it can be read off a device. It writes only while Logging is enabled.
 */
public class FileLogger {

    private static volatile FileLogger instance;

    private FileLogger() {
    }

    public static FileLogger getInstance() {
        if (instance == null) {
            synchronized (FileLogger.class) {
                if (instance == null) {
                    instance = new FileLogger();
                }
            }
        }
        return instance;
    }

    public void d(String tag, String msg) {
        if (!Logging.isEnabled()) {
            return;
        }
        Logging.d(tag, msg);
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date())
                + " D/" + tag + ": " + msg + "\n";
        CommonExecutor.executeSingle(new Runnable() {
            @Override
            public void run() {
                append("debug.log", line);
            }
        });
    }

    /**
     * Adds the line to the named file in the log folder.
     */
    static void append(String fileName, String line) {
        Context app = IflyApplication.getApp();
        File base = app == null ? null : app.getExternalFilesDir(null);
        if (base == null) {
            return;
        }
        File dir = new File(base, "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName), true);
            out.write(line.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            Logging.d("FileLogger", "append failed: " + e);
        } finally {
            FileUtils.closeObj(out);
        }
    }
}
