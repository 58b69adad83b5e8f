package com.iflytek.common.util.io;

/**
 * File name helpers for paths and URIs.
 */
public class FileUtils {

    /**
     * The last part of the path (after the last '/'); null for null.
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * The extension of the file name, without the dot and in its own case; "" when it has none.
     */
    public static String getSuffixName(String path) {
        String name = getFileNameFromPath(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
    }
}
