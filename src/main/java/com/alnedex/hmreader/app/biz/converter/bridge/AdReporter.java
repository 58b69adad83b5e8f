/*
 * Serves the ad requests an H5 page makes with a JSON string: opening a page, fetching ad content,
 * and sending impression and click tracking addresses. Each entry point reads its argument through
 * BaseParams.parseObject, so a blank or malformed argument acts as an empty object and missing
 * keys read as "" or 0. Screens are started by posting to the UI thread through Dispatch, while
 * the ad content goes back to the page through BaseParams.callJs. The tracking addresses of
 * impressions and clicks go out through the shared sendUrls helper, which adds the page's user
 * agent as a header.
 */
package com.alnedex.hmreader.app.biz.converter.bridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.alnedex.hmreader.app.ad.request.AdConfigsModel;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.presenter.JSInterface;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * H5 页面中的广告：请求广告内容、曝光与点击上报、打开新页面
 */
public class AdReporter {

    /** Opens {"url", "title"} in a new H5 screen. */
    public static void newPage(final HMBaseActivity activity, String param) {
        // An empty or unparsable param gives an empty object, so url reads as "" and the check
        // below returns without opening anything.
        final JSONObject object = BaseParams.parseObject(param);
        final String url = object.optString("url");
        if (!HMBaseActivity.checkActivity(activity) || StringUtils.isBlank(url)) {
            return;
        }
        // The activity is checked on the calling thread only, and the runnable starts the screen
        // later on the UI thread without checking it again.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                HMWebViewActivity.start(activity, object.optString("title"), url);
            }
        });
    }

    /**
     * Requests one ad for the page: {"adKey", "adpid", "appid", "appname", "appbundle", "width",
     * "height", "callback"}. The callback gets the ad's JSON, or "" when none comes.
     */
    public static void getAdContent(final WeakReference<WebView> webViewRef, String userAgent, String param) {
        // A missing width or height reads as 0 through optInt and is passed on as is.
        JSONObject object = BaseParams.parseObject(param);
        // A blank callback name makes callJs do nothing, so the ad result is then dropped.
        final String callback = object.optString("callback");
        AdConfigsModel.requestAd(object.optString("adKey"), object.optString("adpid"), object.optString("appid"),
                object.optString("appname"), object.optString("appbundle"), userAgent,
                object.optInt("width"), object.optInt("height"), new ActionCallback<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(String result) {
                        // The weak reference keeps the pending request from holding the WebView;
                        // if it has been collected, get() returns null and callJs skips the call.
                        BaseParams.callJs(webViewRef.get(), callback, result);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        // A failed request reaches the page as an empty string, which callJs
                        // passes as the quoted argument "".
                        BaseParams.callJs(webViewRef.get(), callback, "");
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /** Sends the ad's impression tracking addresses {"imprUrls": [..]}. */
    public static void reportImpression(String userAgent, String param) {
        // A missing or non-array "imprUrls" gives null here, and sendUrls returns without sending.
        sendUrls(BaseParams.parseObject(param).optJSONArray("imprUrls"), userAgent);
    }

    /**
     * Sends the click tracking addresses {"clickUrls": [..]}, then opens the ad's "landingUrl":
     * a redirect ad in an H5 screen, a download ad in the system's handler of the address.
     */
    public static void reportClick(final HMBaseActivity activity, WebView webView, String userAgent, String param) {
        final JSONObject object = BaseParams.parseObject(param);
        // Click tracking is sent before the checks below, so it goes out even when the activity
        // fails its check or landingUrl is blank.
        sendUrls(object.optJSONArray("clickUrls"), userAgent);
        final String landingUrl = object.optString("landingUrl");
        if (!HMBaseActivity.checkActivity(activity) || StringUtils.isBlank(landingUrl)) {
            return;
        }
        // An absent adType falls back to the redirect type, and every value other than the
        // download type opens the H5 screen.
        final String adType = object.optString("adType", JSInterface.AD_TYPE_REDIRECT);
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (JSInterface.AD_TYPE_DOWNLOAD.equals(adType)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
                    // When no installed app handles the address, resolveActivity returns null and
                    // nothing is opened, with no message to the page.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    }
                } else {
                    HMWebViewActivity.start(activity, object.optString("title"), landingUrl);
                }
            }
        });
    }

    /**
     * One header map is shared by every address; User-Agent is added only when non-blank, and
     * blank entries are skipped, so ["a", "", "b"] sends two requests.
     */
    private static void sendUrls(JSONArray urls, String userAgent) {
        if (urls == null) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        if (StringUtils.isNotBlank(userAgent)) {
            headers.put("User-Agent", userAgent);
        }
        for (int i = 0; i < urls.length(); i++) {
            String url = urls.optString(i);
            if (StringUtils.isNotBlank(url)) {
                AdConfigsModel.sendTrackingUrl(url, headers);
            }
        }
    }
}
