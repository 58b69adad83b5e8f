package com.alnedex.hmreader.app.biz.book.copyright;

import com.iflytek.lab.util.PreferenceUtils;

/**
 * 版权到期的提示：服务器只为授权将到期的书给出提示文字，提示一直显示到用户关闭
 */
public class CopyrightHelper {

    private static final String KEY_DISMISSED = "copyright.tip.dismissed.";

    /** Whether the grant-end notice of the book is still to be shown. */
    public static boolean isExpired(String bookId) {
        return !PreferenceUtils.getInstance().getBoolean(KEY_DISMISSED + bookId, false);
    }

    /** The user closed the notice of the book. */
    public static void dismiss(String bookId) {
        PreferenceUtils.getInstance().putBoolean(KEY_DISMISSED + bookId, true);
    }
}
