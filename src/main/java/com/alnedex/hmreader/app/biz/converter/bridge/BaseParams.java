/*
 * Gives H5 pages the app's common parameters and device details as JSON strings, and runs GET and
 * POST requests for them. A request's address is resolved against the configured server URL, the
 * page's params become query parameters or a form, and send enqueues the call on the shared OkHttp
 * client. The answer, or an error object {"code": -1, "msg"}, comes back through callJs, which
 * posts evaluateJavascript onto the WebView's thread. parseObject and callJs are package helpers
 * that AdReporter also uses.
 */
package com.alnedex.hmreader.app.biz.converter.bridge;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.alnedex.hmreader.app.UrlResolver;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.common.http.HttpManager;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * H5 页面的公共请求参数与网络请求代理
 */
public class BaseParams {

    private static final String TAG = "BaseParams";

    /**
     * The app's common parameters (user, version, channel, device) merged over the page's own
     * JSON object; a page key of the same name is replaced.
     */
    public static String buildBaseParams(String param) {
        // The page's object is filled first and the app's values are put over it, so {"userId":
        // "x", "a": 1} keeps "a" but gets the real userId.
        JSONObject object = parseObject(param);
        Context context = HMApp.getApp();
        try {
            object.put("userId", UserManager.getInstance().getUserId());
            object.put("isLogin", UserManager.getInstance().isLogin());
            object.put("isVip", UserManager.getInstance().isVIP());
            object.put("appVersion", IflyHelper.getVersionName());
            object.put("versionCode", IflyHelper.getVersionCode());
            object.put("channel", IflyHelper.getChannelId(context));
            object.put("os", "Android");
            object.put("osVersion", IflyHelper.getOSVersionName());
            object.put("deviceId", IflyHelper.getDeviceId(context));
            object.put("packageName", context.getPackageName());
        } catch (JSONException e) {
            Logging.e(TAG, "buildBaseParams", e);
        }
        return object.toString();
    }

    /**
     * A null context falls back to the application context; screen width and height are pixels
     * from that context's display metrics.
     */
    public static String getDeviceInfo(Context context) {
        if (context == null) {
            context = HMApp.getApp();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject object = new JSONObject();
        try {
            object.put("manufacturer", IflyHelper.getOSManufacturer());
            object.put("model", IflyHelper.getDeviceModel());
            object.put("osVersion", IflyHelper.getOSVersionName());
            object.put("sdkInt", Build.VERSION.SDK_INT);
            object.put("screenWidth", metrics.widthPixels);
            object.put("screenHeight", metrics.heightPixels);
            object.put("density", metrics.density);
            object.put("androidId", IflyHelper.getAndroidId(context));
            object.put("network", IflyHelper.getCurrentNetworkType(context));
        } catch (JSONException e) {
            Logging.e(TAG, "getDeviceInfo", e);
        }
        return object.toString();
    }

    /**
     * GET for the page: param is {"url", "params": {..}, "callback"}. A path is taken relative to
     * the app's server. The answer's text goes to the page's callback function, or
     * {"code": -1, "msg"} when the request fails.
     */
    public static void httpGet(String param, WebView webView) {
        JSONObject object = parseObject(param);
        // HttpUrl.parse returns null for anything that is not a valid http or https address, and
        // the page then gets {"code": -1, "msg": "bad url"}.
        HttpUrl url = HttpUrl.parse(UrlResolver.resolve(ConfigManager.getServerUrl(), object.optString("url")));
        if (url == null) {
            callJs(webView, object.optString("callback"), error("bad url"));
            return;
        }
        HttpUrl.Builder builder = url.newBuilder();
        // Each param value is sent as its optString form; a missing or non-object "params" sends
        // the address unchanged.
        JSONObject params = object.optJSONObject("params");
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // addQueryParameter encodes both key and value, so the page passes them unencoded.
                builder.addQueryParameter(key, params.optString(key));
            }
        }
        send(new Request.Builder().url(builder.build()).get().build(), webView, object.optString("callback"));
    }

    /** POST for the page, the params sent as a form; otherwise as httpGet. */
    public static void httpPost(String param, WebView webView) {
        JSONObject object = parseObject(param);
        HttpUrl url = HttpUrl.parse(UrlResolver.resolve(ConfigManager.getServerUrl(), object.optString("url")));
        if (url == null) {
            callJs(webView, object.optString("callback"), error("bad url"));
            return;
        }
        // FormBody sends the params URL-encoded as application/x-www-form-urlencoded.
        FormBody.Builder form = new FormBody.Builder();
        JSONObject params = object.optJSONObject("params");
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                form.add(key, params.optString(key));
            }
        }
        send(new Request.Builder().url(url).post(form.build()).build(), webView, object.optString("callback"));
    }

    private static void send(Request request, final WebView webView, final String callback) {
        // enqueue runs the call asynchronously, and its callbacks come on an OkHttp background
        // thread, which is why callJs posts to the WebView.
        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage() may be null; error() turns it into an empty msg.
                callJs(webView, callback, error(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The try-with-resources closes the body on both branches; a non-2xx answer such
                // as 404 reaches the page as {"code": -1, "msg": "HTTP 404"} and its body is not
                // read.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        callJs(webView, callback, error("HTTP " + response.code()));
                    } else {
                        String text;
                        try {
                            text = body.string();
                        } catch (IOException e) {
                            // A failure while reading the body replaces the text with an error
                            // object, so the callback still gets a single call.
                            text = error(e.getMessage());
                        }
                        callJs(webView, callback, text);
                    }
                }
            }
        });
    }

    private static String error(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", -1);
            object.put("msg", msg == null ? "" : msg);
        } catch (JSONException e) {
            Logging.e(TAG, "error", e);
        }
        return object.toString();
    }

    /**
     * Callers never get null: blank input or text that is not a JSON object is logged and yields
     * an empty object, whose opt lookups return their defaults.
     */
    static JSONObject parseObject(String param) {
        if (StringUtils.isNotBlank(param)) {
            try {
                return new JSONObject(param);
            } catch (JSONException e) {
                Logging.e(TAG, "bad params " + param, e);
            }
        }
        return new JSONObject();
    }

    /** Calls the page's function with one string argument, on the UI thread. */
    static void callJs(final WebView webView, String function, String argument) {
        if (webView == null || StringUtils.isBlank(function)) {
            return;
        }
        // JSONObject.quote makes the argument a JS string literal, so a"b gives callback("a\"b");
        // the function name is inserted as is, and a null argument becomes "".
        final String script = function + "(" + JSONObject.quote(argument == null ? "" : argument) + ")";
        // evaluateJavascript must run on the WebView's UI thread, and callers here include
        // OkHttp's background threads; the script's return value is ignored.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
