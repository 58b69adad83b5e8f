/*
 * Detects a URL on the system clipboard and later either opens it through
 * BookReadListenActivity.webSearch or reports that it was dismissed. detectClipboardUrl must
 * succeed before openPendingUrl does anything, because only it sets the url field that the other
 * two methods read. The last detected clipboard text is saved through AnchorConfig, so the same
 * copied text is offered only once.
 */
package com.alnedex.hmreader.app.biz.converter.clipboard;

import android.app.Activity;
import android.text.TextUtils;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.stat.BookSearchTracker;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.config.AnchorConfig;
import com.alnedex.hmreader.app.biz.message.handler.MessageHandler;
import com.alnedex.hmreader.common.util.ExceptionHandler;

/**
 * 剪贴板网址处理类
 */
public class ClipboardUrlHandler implements MessageHandler {

    /**
     * Holds the last detected URL; nothing in this class clears it, so it stays set after the URL
     * is opened or dismissed.
     */
    private String url;

    @Override
    public boolean detectClipboardUrl() {
        try {
            String clipboardString = IflyHelper.getStringFromClipboard();
            // If the text equals the saved last text, the method returns false, so copying the
            // same string again does not trigger a second time.
            if (!StringUtils.isBlank(clipboardString) && StringUtils.isUrl(clipboardString) && !TextUtils.equals(AnchorConfig.getLastClipboardText(), clipboardString)) {
                url = StringUtils.buildUrl(clipboardString);
                AnchorConfig.saveLastClipboardText(clipboardString);

                return true;
            }
        } catch (Throwable e) {
            // Any failure, including one while reading the clipboard, is reported and treated as
            // no URL found.
            ExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public void openPendingUrl(Activity activity) {
        if (StringUtils.isNotBlank(url)) {
            // The activity's log bundle is passed when it is an HMBaseActivity; otherwise the
            // bundle is null.
            if (activity instanceof HMBaseActivity) {
                BookReadListenActivity.webSearch(activity, url, false, ((HMBaseActivity) activity).getLogBundle());
            } else {
                BookReadListenActivity.webSearch(activity, url, false, null);
            }
            BookSearchTracker.onClipboardUrlOpened(url);
        }
    }

    @Override
    public void dismissUrl() {
        // Sends whatever url holds, which is null if detection never succeeded.
        BookSearchTracker.onClipboardUrlDismissed(url);
    }
}
