package com.iflytek.lab.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;

import com.iflytek.lab.IflyApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * File reading, writing, listing and clean-up.
 */
public class FileUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Free space a download needs at least. */
    private static final long MIN_FREE_SPACE = 50L * 1024 * 1024;

    // ---- read and write ----

    /**
     * The whole file as UTF-8 text.
     */
    public static String readDataFromFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return new String(readAll(in), UTF_8);
        } finally {
            closeObj(in);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file; missing parent folders are made.
     */
    public static void writeDataToFile(String path, String data) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("can't create " + parent);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write((data == null ? "" : data).getBytes(UTF_8));
            out.flush();
        } finally {
            closeObj(out);
        }
    }

    /**
     * A raw resource as UTF-8 text, or null when it can't be read.
     */
    public static String readResSilent(Context context, int rawId) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            return new String(readAll(in), UTF_8);
        } catch (Exception e) {
            Logging.e("FileUtils", "readResSilent " + rawId, e);
            return null;
        } finally {
            closeObj(in);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /**
     * Saves the bitmap to the path in the given format; false when it can't be written.
     */
    public static boolean compressBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean written = bitmap.compress(format, quality, out);
            out.flush();
            return written;
        } catch (IOException e) {
            Logging.e("FileUtils", "compressBitmap " + path, e);
            return false;
        } finally {
            closeObj(out);
        }
    }

    // ---- delete ----

    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    // ---- names and listing ----

    /**
     * True for a file (not a folder) whose extension is suffix, in any case.
     */
    public static boolean isSpecifyFormatFile(File file, String suffix) {
        return file != null && file.isFile() && suffix != null
                && file.getName().toLowerCase().endsWith("." + suffix.toLowerCase());
    }

    public static String getFileNameWithoutSuffix(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * How many files directly in the folder have one of the extensions.
     */
    public static int getMatchConditionFileNumber(File dir, String... suffixes) {
        File[] files = dir == null ? null : dir.listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                for (String suffix : suffixes) {
                    if (isSpecifyFormatFile(file, suffix)) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * The visible entries of the folder (no names starting with "."), sorted by name ignoring
     * case; null when the folder can't be listed.
     */
    public static File[] filterSortFileByName(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return null;
        }
        List<File> visible = new ArrayList<>();
        for (File file : files) {
            if (!file.getName().startsWith(".")) {
                visible.add(file);
            }
        }
        File[] result = visible.toArray(new File[0]);
        Arrays.sort(result, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return result;
    }

    // ---- sizes ----

    /**
     * The file's size as text, e.g. "512B", "1.50KB", "2.25MB".
     */
    public static String FormatFileSize(File file) {
        return formatSize(file == null ? 0 : file.length());
    }

    /**
     * The size of the app's cache folders as text, "" when they hold nothing.
     */
    public static String getCacheSize() {
        Context app = IflyApplication.getApp();
        if (app == null) {
            return "";
        }
        long size = sizeOf(app.getCacheDir()) + sizeOf(app.getExternalCacheDir());
        return size == 0 ? "" : formatSize(size);
    }

    /**
     * True when the storage for downloads (external storage when mounted, else the app's data)
     * has at least 50 MB free.
     */
    public static boolean hasEnoughStorageSpace() {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            Context app = IflyApplication.getApp();
            dir = app == null ? Environment.getDataDirectory() : app.getFilesDir();
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes() >= MIN_FREE_SPACE;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- closing ----

    public static void closeObj(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logging.d("FileUtils", "close failed: " + e);
            }
        }
    }

    public static void closeParcelFileDescriptor(ParcelFileDescriptor pfd) {
        closeObj(pfd);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String formatSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return format.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }
}
