package com.alnedex.hmreader.app.biz;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.abtest.AbTestModule;
import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.keepvoice.impl.KeepVoiceModuleImpl;
import com.alnedex.hmreader.app.biz.oppact.manager.OperationManager;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.share.ShareSdkModule;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.impl.UserModuleImpl;
import com.alnedex.hmreader.app.biz.user.vip.callback.VipOpenCallback;
import com.alnedex.hmreader.app.biz.user.vip.callback.VipQueryCallback;
import com.iflytek.lab.handler.CallHandler;

import io.reactivex.Observable;

/**
 * 当前用户与用户相关的模块
 */
public class UserManager {

    private static final AbTestModule AB_TEST_MODULE = new AbTestModule();

    private static final UserManager INSTANCE = new UserManager();

    private static final UserModuleImpl USER_MODULE = new UserModuleImpl();
    private static final IShareModule SHARE_MODULE = new ShareSdkModule();
    private static final IKeepVoiceModule KEEP_VOICE_MODULE = new KeepVoiceModuleImpl();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * The user stored in the user table, or a guest with an empty id while nobody has signed in.
     */
    public static User getUser() {
        return USER_MODULE.getUser();
    }

    /** Sign-in, profile and VIP of the current user. */
    public static IUserModule getUserModule() {
        return USER_MODULE;
    }

    /** Sharing to other apps. */
    public static IShareModule getShareModule() {
        return SHARE_MODULE;
    }

    /** Book sharing: whether the user has shared a book. */
    public static IShareModule getBookShareModule() {
        return SHARE_MODULE;
    }

    /** The user's own trained voices. */
    public static AbTestModule getAbTest() {
        return AB_TEST_MODULE;
    }

    public static IKeepVoiceModule getKeepVoiceModule() {
        return KEEP_VOICE_MODULE;
    }

    public boolean isLogin() {
        return USER_MODULE.isLogin();
    }

    public String getUserId() {
        return USER_MODULE.getUserId();
    }

    /** Signs the user out: the stored user is removed. */
    public void deleteUserInfo(User user) {
        USER_MODULE.deleteUserInfo(user);
    }

    public void queryCloudBooks() {
        USER_MODULE.queryCloudBooks();
    }

    /** The A/B test value the server gave for the key, or null. */
    public String queryAbTestValue(String key) {
        return USER_MODULE.queryAbTestValue(key);
    }

    public boolean isVIP() {
        return USER_MODULE.isVIP();
    }

    public void openVIP(HMThemeBaseActivity activity, VipOpenCallback callback, String orderSource, Bundle logBundle) {
        USER_MODULE.openVIP(activity, callback, orderSource, logBundle);
    }

    public Observable<Integer> openVIP(HMThemeBaseActivity activity, String orderSource, Bundle logBundle) {
        return USER_MODULE.openVIP(activity, orderSource, logBundle);
    }

    public CallHandler queryVIPInfo(boolean cache, VipQueryCallback callback) {
        return USER_MODULE.queryVIPInfo(cache, callback);
    }

    /** The operation activities shown on the app's pages. */
    public static OperationManager getOppManager() {
        return OperationManager.getInstance();
    }
}
