package com.alnedex.hmreader.common.util;

import com.iflytek.lab.util.MD5Util;

/**
 * File helpers of the app.
 */
public class FileUtils {

    /** The shelf id of a local book file: made from its path, as LocalBook makes it. */
    public static String getBookId(String path) {
        return MD5Util.getMD5(path);
    }
}
