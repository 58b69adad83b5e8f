package com.alnedex.hmreader.app.biz.converter.bridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.converter.bean.JsLoginParams;
import com.google.gson.Gson;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 页面的登录与用户信息
 */
public class LoginBridge {

    private static final String TAG = "LoginBridge";

    /**
     * Opens the login screen when nobody is signed in; after a login the page is loaded again so
     * that it shows the account. vip: the page asked from its open-VIP button.
     */
    public static void startLogin(final HMBaseActivity activity, final WebView webView, final boolean vip) {
        if (!HMBaseActivity.checkActivity(activity) || UserManager.getInstance().isLogin()) {
            return;
        }
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                UserManager.getUserModule().login(activity, activity.getLogBundle(), new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && webView != null) {
                            Logging.d(TAG, "login from page, vip = " + vip);
                            webView.reload();
                        }
                    }
                }, true);
            }
        });
    }

    /** The signed-in user for the page; isLogin false and empty fields for a guest. */
    public static String queryUserInfo(Activity activity) {
        User user = UserManager.getUser();
        JSONObject object = new JSONObject();
        try {
            object.put("isLogin", UserManager.getInstance().isLogin());
            object.put("userId", user == null ? "" : user.userId);
            object.put("nickName", user == null ? "" : user.userNickName);
            object.put("avatar", user == null ? "" : user.userAvatar);
            object.put("phoneNum", user == null ? "" : user.phoneNum);
            object.put("sex", user == null ? "" : user.userSex);
            object.put("isVip", UserManager.getInstance().isVIP());
        } catch (JSONException e) {
            Logging.e(TAG, "queryUserInfo", e);
        }
        return object.toString();
    }

    /** Every field of the stored user, as JSON. */
    public static String getEntireUserInfo() {
        User user = UserManager.getUser();
        return user == null ? "{}" : new Gson().toJson(user);
    }

    /**
     * Login asked by the page: the page's callback gets the user info after a login (also when
     * already signed in), or {"isLogin": false} when the user backs out.
     */
    public static void loginInApp(final HMBaseActivity activity, final WebView webView, final JsLoginParams params) {
        if (UserManager.getInstance().isLogin()) {
            BaseParams.callJs(webView, params.callback, queryUserInfo(activity));
            return;
        }
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                UserManager.getUserModule().login(activity, activity.getLogBundle(), new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        BaseParams.callJs(webView, params.callback, queryUserInfo(activity));
                    }
                }, true);
            }
        });
    }
}
