/*
 * Matches only when the user's type is non-empty and equals the book's exactly.
 */
package com.alnedex.hmreader.app.biz.user.vip;

import android.text.TextUtils;

/**
 * 书籍的 VIP 类型与用户的 VIP 类型是否相符
 */
public class VipTypeMatcher {

    public static boolean matches(String userVipType, String bookVipType) {
        return !TextUtils.isEmpty(userVipType) && TextUtils.equals(userVipType, bookVipType);
    }
}
