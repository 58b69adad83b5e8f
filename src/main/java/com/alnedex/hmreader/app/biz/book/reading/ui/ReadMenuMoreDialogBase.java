/*
 * Base behaviour of the reader's more menu: bookmark toggle, book detail, feedback, sharing and
 * link copying. newInstance stores the book and its BookViewController on a ReadMenuMoreDialog.
 * Once the views are bound, refreshMenu pads for notches, sets visibility by online state, feature
 * flag and app variant, loads the bookmark state asynchronously and builds the ShareController.
 * Each click handler dismisses first and then acts only when a book was given. Bookmark changes
 * and dismissal are announced by local broadcasts.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.iflytek.lab.VersionInfo;
import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ScreenCompat;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.AppHolder;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.config.FeatureConfig;
import com.alnedex.hmreader.app.biz.converter.ShareContentConverter;
import com.alnedex.hmreader.app.biz.converter.bookview.controller.BookViewController;
import com.alnedex.hmreader.app.biz.share.ShareController;
import com.alnedex.hmreader.app.biz.share.bean.ShareContent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ReadMenuMoreDialogBase extends BaseDialogFragment {

    ImageButton bookmarkButton;
    LinearLayout shareLayout;
    View dividerView;
    View feedbackButton;
    View mainLayout;
    View qqShareLayout;
    View qzoneShareLayout;
    View sinaShareLayout;
    View linkLayout;
    View bookDetailLayout;

    ShareContent shareContent;

    /**
     * Created in refreshMenu, so the share handlers need refreshMenu to have run with a non-null
     * bookView.
     */
    ShareController shareController;
    private BookViewController bookView;
    private IBook book;
    /**
     * Last known bookmark state, set by the query in refreshMenu and flipped by onBookmarkClick;
     * it stays false until the query answers.
     */
    boolean bookmarked;

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * bookView and book go into plain fields rather than fragment arguments, so an instance not
     * made here has a null bookView and refreshMenu dismisses it.
     */
    public static ReadMenuMoreDialogBase newInstance(IBook book, BookViewController bookView) {
        ReadMenuMoreDialogBase dialog = new ReadMenuMoreDialog();
        dialog.bookView = bookView;
        dialog.book = book;
        return dialog;
    }

    @SuppressLint("CheckResult")
    void refreshMenu() {
        // Without a controller the menu closes at once and none of the setup below runs.
        if (bookView == null) {
            dismiss();
        } else {
            // 刘海屏手机上适配
            applyNotchPadding();
            boolean isOnlineBook = bookView.isOnlineBook();
            // Feedback is offered only for online books.
            feedbackButton.setVisibility(isOnlineBook ? View.VISIBLE : View.GONE);

            // The divider and the share row read the same flag, so they show or hide together.
            dividerView.setVisibility(FeatureConfig.isShareEnabled() ? View.VISIBLE : View.GONE);
            shareLayout.setVisibility(FeatureConfig.isShareEnabled() ? View.VISIBLE : View.GONE);

            // The answer is handled on the main thread. Success stores the result and picks the
            // matching icon, while an error is treated as not bookmarked.
            bookView.queryBookmarked()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {

                        @Override
                        public void accept(Boolean o) throws Exception {
                            bookmarked = o;
                            if (bookmarked) {
                                // 收藏
                                bookmarkButton.setImageResource(R.mipmap.ic_bookmark_added_normal);
                            } else {
                                bookmarkButton.setImageResource(R.mipmap.ic_bookmark_not_added_normal);
                            }
                        }
                    }, new Consumer<Throwable>() {

                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // 失败
                            bookmarked = false;
                            bookmarkButton.setImageResource(R.mipmap.ic_bookmark_not_added_normal);

                        }
                    });
            // Share content and controller are rebuilt on every refreshMenu call.
            shareContent = ShareContentConverter.convert(getContext(), book);
            shareController = AppHolder.getInstance().createRawShare(getContext(), shareContent, null);
            // The first two variant checks hide the qq, qzone, sina, link and book-detail layouts;
            // the third variant hides only the book-detail layout.
            if (VersionInfo.isMfxsdq() || VersionInfo.isMfxsydq()) {
                qqShareLayout.setVisibility(View.GONE);
                qzoneShareLayout.setVisibility(View.GONE);
                sinaShareLayout.setVisibility(View.GONE);
                linkLayout.setVisibility(View.GONE);
                bookDetailLayout.setVisibility(View.GONE);
            } else if (VersionInfo.isTssq()) {
                bookDetailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pads only mainLayout (20dp top and bottom) and shareLayout (none). In landscape the left
     * padding equals the notch height, taken from the Oppo helper when it answers TRUE and
     * otherwise from the Huawei helper; in portrait or without a notch it is 0. Example: landscape
     * with an 80px Huawei notch gives mainLayout (80, dp2px(20), 0, dp2px(20)) and shareLayout
     * (80, 0, 0, 0).
     */
    private void applyNotchPadding() {
        Context ctx = getContext();
        if (ctx != null) {
            View[] views = {mainLayout, shareLayout};
            int[] topPads = {20, 0};
            int[] bottomPads = {20, 0};
            int notchHei = 0;
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Any Boolean3 answer other than TRUE falls through to the Huawei check.
                if (ScreenCompat.hasNotchOppo(ctx) == Boolean3.TRUE) {
                    IntPair notch = ScreenCompat.getNotchSizeOppo(ctx);
                    // The pair's second value is used as the height, and a missing size leaves it
                    // at 0.
                    notchHei = notch != null ? notch.second : 0;
                } else if (ScreenCompat.hasNotchInScreenForHuawei(ctx)) {
                    notchHei = ScreenCompat.getNotchHeightForHuawei(ctx);
                }
            }
            for (int i = 0, len = views.length; i < len; ++i) {
                int topPad = CommonUtils.dp2px(ctx, topPads[i]);
                int bottomPad = CommonUtils.dp2px(ctx, bottomPads[i]);
                // setPadding replaces all four sides, so the right padding is always reset to 0.
                views[i].setPadding(notchHei, topPad, 0, bottomPad);
            }
        }
    }

    void onCloseClick() {
        dismiss();
    }

    /**
     * Acts on the state before the click: when bookmarked, a delete broadcast goes out, otherwise
     * an add; then the icon and flag are flipped. Before the query answers, bookmarked is false,
     * so a click at that point always sends an add.
     */
    void onBookmarkClick() {
        dismiss();
        if (book != null) {
            Intent intent;
            if (bookmarked) {
                intent = new Intent("com.alnedex.hmread.DELETE_BOOKMARK");
                bookmarkButton.setImageResource(R.mipmap.ic_bookmark_not_added_normal);
            } else {
                intent = new Intent("com.alnedex.hmread.ADD_BOOKMARK");
                bookmarkButton.setImageResource(R.mipmap.ic_bookmark_added_normal);
            }
            bookmarked = !bookmarked;
            // Sent through LocalBroadcastManager, so only receivers registered in this app's
            // process see it.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    void onBookDetailClick() {
        dismiss();
        if (book != null) {
            BookDetailActivity.start(getActivity(), book.getBookId(), getLogBundle());
        }
    }

    void onFeedbackClick() {
        dismiss();
        if (book != null) {
            // The host activity must be an HMBaseActivity, or the cast throws ClassCastException.
            bookView.showFeedback((HMBaseActivity) getActivity());
        }
    }

    void onShareMomentClick() {
        dismiss();
        if (book != null) {
            shareController.shareToMoments();
        }
    }

    void onShareWechatClick() {
        dismiss();
        if (book != null) {
            shareController.shareToWechat();
        }
    }

    void onShareQqClick() {
        dismiss();
        if (book != null) {
            shareController.shareToQQ();
        }
    }

    void onShareQzoneClick() {
        dismiss();
        if (book != null) {
            shareController.shareToQzone();
        }
    }

    void onShareSinaClick() {
        dismiss();
        if (book != null) {
            shareController.shareToSina();
        }
    }

    void onCopyLinkClick() {
        dismiss();
        if (book != null) {
            // Concatenating an empty string turns the link into text; a null link becomes the text
            // "null".
            String content = shareController.getShareLink() + "";
            IflyHelper.copyText(getContext(), content);
            ((HMBaseActivity) getContext()).showToast(R.string.share_copy_link);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Intent intent = new Intent("com.alnedex.hmread.DISMISS_MORE_MENU");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
