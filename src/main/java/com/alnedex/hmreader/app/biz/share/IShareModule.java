package com.alnedex.hmreader.app.biz.share;

import android.content.Context;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.share.domain.ShareContent;

/**
 * 分享到其他应用（微信、QQ 等）
 */
public interface IShareModule {

    /** Shares the app's picture; the outcome goes to the callback. */
    void shareImage(Context context, ShareCallback callback);

    /** Shares a book page of the user; desc is the text shown with it. */
    void shareBook(Context context, String userId, IBook book, String desc);

    /** Shares the invitation link of an activation campaign. */
    void shareActivationReminder(Context context, String url, ShareCallback callback);

    /** Shares the content to a channel of ShareManager; the outcome goes to the callback. */
    void shareContent(Context context, ShareContent content, int channel, ShareCallback callback);

    /** Shares the invite-friends page with its poster icon. */
    void shareInviteFriends(Context context, String url, String iconUrl, ShareCallback callback);

    /** Whether a book share of this user has completed. */
    boolean hasShared();
}
