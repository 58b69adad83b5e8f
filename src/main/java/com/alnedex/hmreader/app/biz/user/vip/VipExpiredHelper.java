/*
 * Shows a renewal tip when the user reads a VIP book and the VIP ends within three days. The tip
 * is skipped for a book whose tip the user has closed. markClosed stores that per-book flag, and
 * showIfNeeded checks it first.
 */
package com.alnedex.hmreader.app.biz.user.vip;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

/**
 * 阅读 VIP 书时，VIP 三天内到期就提示续费；每本书关闭后不再提示
 */
public class VipExpiredHelper {

    /**
     * Three days in milliseconds, 259,200,000.
     */
    private static final long TIP_BEFORE = 3 * 24 * 3600 * 1000L;
    /**
     * Prefix of the per-book flag key; the book id is appended to it.
     */
    private static final String KEY_CLOSED = "vip.expired.tip.closed.";

    public static void showIfNeeded(Book book, Context context, LinearLayout layout, TextView tips) {
        VipStatus status = UserManager.getUserModule().getVipStatus();
        if (status == null || !status.isVip() || StringUtils.isBlank(book.vipBookType)
                || PreferenceUtils.getInstance().getBoolean(KEY_CLOSED + book.getBookId(), false)) {
            return;
        }
        long left = status.endTime - System.currentTimeMillis();
        // Already expired, or more than three days left: no tip.
        if (left < 0 || left > TIP_BEFORE) {
            return;
        }
        // Days left are rounded up, with a minimum of 1: 30 hours left gives (30 + 23) / 24 = 2
        // days, and exactly 0 ms left gives 1.
        int days = (int) Math.max(1, (left + 24 * 3600 * 1000L - 1) / (24 * 3600 * 1000L));
        tips.setText(context.getString(R.string.vip_expired_read_tip, days));
        layout.setVisibility(View.VISIBLE);
    }

    /** The user closed the tip of this book. */
    public static void markClosed(Book book) {
        PreferenceUtils.getInstance().putBoolean(KEY_CLOSED + book.getBookId(), true);
    }
}
