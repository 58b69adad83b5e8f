/*
 * Bridges the invite-friends web page to native sharing and login. The page calls
 * openInviteShareBtnClick with a JSON string; the method reads the share fields, resolves a
 * relative poster path against the OSS base through absoluteCoverUrl, then either opens the invite
 * share through the share module or starts login. The activity and the optional listener are fixed
 * at construction, and the listener is told about the click and about a successful login.
 */
package com.alnedex.hmreader.app.biz.converter.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.common.presenter.JSInterface;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.invitefriends.stats.InviteFriendsStats;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享好友页面JSBridge
 */
public class InviteShareInterface extends JSInterface implements Serializable {

    private HMBaseActivity activity;
    /**
     * May be null; every use below is guarded.
     */
    private InviteShareListener listener;

    public interface InviteShareListener {
        /**
         * 登录成功
         */
        void onLoginSuccess();

        void onInviteClicked();
    }

    public InviteShareInterface(HMBaseActivity activity, InviteShareListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 分享前的JS回调：
     * 判断是否登录以及是否可进行分享
     *
     * @param json 分享参数
     */
    @SuppressLint("CheckResult")
    @JavascriptInterface
    @Override
    public void openInviteShareBtnClick(String json) {
        try {
            // The click is reported before the JSON is parsed, so the listener fires even when the
            // payload later fails to parse.
            if (listener != null) {
                listener.onInviteClicked();
            }

            JSONObject obj = new JSONObject(json);
            // optInt gives 0 when the key is absent, so a payload without shareType is treated
            // like any type other than 1.
            int shareType = obj.optInt("shareType");
            String shareUrl = obj.optString("shareUrl");
            String shareIcon = obj.optString("posterIconUrl");

            // A blank URL or poster icon ends the call with a toast and no sharing.
            if (StringUtils.isBlank(shareUrl) || StringUtils.isBlank(shareIcon)) {
                HMToast.show(activity, "本期活动已结束");
                return;
            }
            // Yields the OSS base followed by the icon path when the icon is relative, or the icon
            // unchanged when it already starts with "http".
            shareIcon = absoluteCoverUrl(shareIcon, ConfigManager.getOssUrl());
            IShareModule shareModule = UserManager.getShareModule();
            boolean needToShare = false;
            // Only shareType 1 leads to login or sharing; any other value returns silently.
            if (shareType == 1) {
                needToShare = true;
            }
            if (needToShare) {
                IUserModule module = UserManager.getUserModule();
                ShareCallback shareCallback = new ShareCallback() {

                    @Override
                    public void onChannelSelected(int shareChannel) {
                        // Channel clicks and completed shares are recorded in InviteFriendsStats.
                        // Cancels and errors are not.
                        Logging.d("js-invite-friends", "jdoe shareChannel = " + shareChannel);
                        InviteFriendsStats.reportShareChannel(String.valueOf(shareChannel));
                    }

                    @Override
                    public void onCancel(String shareChannel, int code) {
                    }

                    @Override
                    public void onComplete(String shareChannel, int code, HashMap<String,
                            Object> extData) {
                        Logging.d("js-invite-friends", "jdoe shareChannel = " + shareChannel);
                        InviteFriendsStats.reportShareSuccess(shareChannel);
                    }

                    @Override
                    public void onError(String shareChannel, int code, Throwable throwable) {
                    }
                };
                // When not logged in, only login is started; its result reaches the page through
                // listener.onLoginSuccess, and only for RESULT_OK.
                if (!module.isLogin()) {
                    module.login(activity,
                            activity.getLogBundle(),
                            new ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    if (resultCode == Activity.RESULT_OK) {
                                        if (listener != null) {
                                            listener.onLoginSuccess();
                                        }
                                    }
                                }
                            },
                            true);
                } else {
                    shareModule.shareInviteFriends(activity, shareUrl, shareIcon, shareCallback);
                }
            }
        } catch (Exception e) {
            // Catches JSON parse errors and anything thrown by the modules, so a bad payload never
            // escapes into the JavaScript bridge call.
            Logging.d("js-invite-friends", "openInviteShareBtnClick failed: " + e);
        }
    }

    @Override
    public String absoluteCoverUrl(String cover, String ossUrl) {
        // The prefix test also accepts "https". A blank cover comes back as given, and a null
        // ossUrl would be concatenated as the text "null".
        if (!StringUtils.isBlank(cover) && !cover.startsWith("http")) {
            return ossUrl + cover;
        } else {
            return cover;
        }
    }
}
