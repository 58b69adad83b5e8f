/*
 * Static helpers for the app's ad configuration and ad HTTP traffic. Configs are fetched from the
 * server, or read from and written to a JSON cache file under the external cache directory, either
 * through callbacks or by blocking reads and writes. Tracking URLs are sent as GET requests whose
 * results are not awaited. requestAd posts a description of the device and app to an ad server and
 * turns the first returned ad into a flat JSON string with renamed fields. It reports on the UI
 * thread through onStart, then onResponse or onFailure, then onFinish.
 */
package com.alnedex.hmreader.app.ad.request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.net.LocalFileManager;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MapUtils;
import com.alnedex.hmreader.app.ad.domain.AppAdConfigs;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppUrls;
import com.alnedex.hmreader.common.http.HttpManager;
import com.alnedex.hmreader.common.http.HttpRequestBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class AdConfigsModel {

    private static final String TAG = "AdConfigsModel";

    /**
     * The URL comes from the app's URL table, and the result reaches the callback through the
     * shared HTTP request pipeline.
     */
    public static void fetchConfigs(final ActionCallback<AppAdConfigs> callback) {
        String url = AppUrls.getAdConfigsUrl();
        HttpManager.getInstance().request(HttpRequestBuilder.getInstance().newRequest().url(url).callback(callback));
    }

    /**
     * Loads the same file that writeCachedConfigs fills and delivers the result through the
     * callback.
     */
    public static void loadCachedConfigs(ActionCallback<AppAdConfigs> callback) {
        LocalFileManager.newInstance().file(getCacheFilePath()).callback(callback);
    }

    /**
     * Blocking read; an IOException is logged and the empty string returned, so a read error looks
     * the same as an empty file.
     */
    public static String readCachedConfigs() {
        String str = "";
        String filePath = getCacheFilePath();
        try {
            str = FileUtils.readDataFromFile(filePath);
        } catch (IOException e) {
            Logging.e(TAG, "FileUtils.readDataFromFile error", e);
        }
        return str;
    }

    /**
     * Blocking write that replaces the cache contents; an IOException is only logged, so the
     * caller is not told of it.
     */
    public static void writeCachedConfigs(String jsonStr) {
        String filePath = getCacheFilePath();
        try {
            FileUtils.writeDataToFile(filePath, jsonStr);
        } catch (IOException e) {
            Logging.e(TAG, "FileUtils.writeDataToFile error", e);
        }
    }

    /**
     * Creates the http folder whenever it is missing, so both reads and writes have a parent
     * directory. The resulting path ends in http/advert_configs.json.
     */
    private static String getCacheFilePath() {
        File httpDir = new File(HMApp.getApp().getExternalCacheDir(), "http");
        if (!httpDir.exists()) {
            httpDir.mkdirs();
        }
        File configFile = new File(httpDir, "advert_configs.json");
        return configFile.getAbsolutePath();
    }

    // Fire-and-forget request; the result is ignored
    public static void sendTrackingUrl(String url, Map<String, String> headMap) {
        OkHttpClient client = HttpManager.getInstance().getOkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        // Headers are optional; a null or empty map sends the bare request, which is what
        // sendTrackingUrls does.
        if (!MapUtils.isEmpty(headMap)) {
            for (String headKey : headMap.keySet()) {
                requestBuilder.addHeader(headKey, headMap.get(headKey));
            }
        }
        requestBuilder.url(url);
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response releases the connection even though the body is never read.
                response.close();
            }
        });
    }

    /**
     * Each entry is sent as its own request with no headers; a null or empty array sends nothing.
     */
    public static void sendTrackingUrls(JSONArray urlArray) {
        if (urlArray != null && urlArray.length() > 0) {
            for (int i = 0; i < urlArray.length(); i++) {
                sendTrackingUrl(urlArray.optString(i), null);
            }
        }
    }

    /**
     * adKey is not sent to the server; it is copied into the result so the caller can match the
     * response to its request. width and height give the requested ad size and are sent alongside
     * the device screen size.
     */
    public static void requestAd(final String adKey, String adpid, String appid, String appname, String appbundle, String userAgent, int width, int height, final ActionCallback<String> callback) {
        // Most fields describe the device, network and app; the fixed string values are the same
        // on every request.
        JsonObject param = new JsonObject();
        param.addProperty("adunitid", adpid);
        param.addProperty("tramaterialtype", "json");
        param.addProperty("is_support_deeplink", "1");
        param.addProperty("devicetype", "0");
        param.addProperty("os", "Android");
        param.addProperty("osv", IflyHelper.getOSVersionName());
        param.addProperty("adid", IflyHelper.getAndroidId(HMApp.getApp()));
        param.addProperty("imei", IflyHelper.getIMEI(HMApp.getApp()));
        param.addProperty("mac", IflyHelper.getMacAddress(HMApp.getApp()));
        param.addProperty("density", CommonUtils.getDensity(HMApp.getApp()));
        param.addProperty("operator", IflyHelper.getNetworkProvider(HMApp.getApp()));
        param.addProperty("net", IflyHelper.getCurrentNetworkType(HMApp.getApp()));
        param.addProperty("ip", IflyHelper.getHostIP());
        param.addProperty("ua", userAgent);
        // Timestamp in milliseconds since the epoch.
        param.addProperty("ts", System.currentTimeMillis());
        param.addProperty("adw", width);
        param.addProperty("adh", height);
        param.addProperty("dvw", CommonUtils.getScreenWidth(HMApp.getApp()));
        param.addProperty("dvh", CommonUtils.getScreenHeight(HMApp.getApp()));
        param.addProperty("orientation", "0");
        param.addProperty("vendor", IflyHelper.getOSManufacturer());
        param.addProperty("model", IflyHelper.getDeviceModel());
        param.addProperty("lan", "zh-CN");
        param.addProperty("isboot", "0");
        param.addProperty("batch_cnt", "1");
        param.addProperty("appid", appid);
        param.addProperty("appname", appname);
        param.addProperty("pkgname", appbundle);
        param.addProperty("appver", IflyHelper.getVersionName());
        OkHttpClient client = HttpManager.getInstance().getOkHttpClient();
        // The JSON text of param is sent as the raw request body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), param.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://cs.voiceads.cn/ad/request");
        requestBuilder.post(requestBody);
        // onStart runs on the calling thread before the request is queued; every later callback is
        // posted to the UI thread.
        if (callback != null) {
            callback.onStart();
        }
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on a background thread, so results are posted to the UI thread
                // with zero delay.
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(IflyException.getException(e));
                            callback.onFinish();
                        }
                    }
                }, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                try {
                    final JsonObject adInfo = new JsonObject();
                    JsonParser parser = new JsonParser();
                    // Only the first entry of the batch_ma array is used. A missing or empty
                    // array, or a missing adtype, throws here and ends in the catch below.
                    JsonObject adJson = parser.parse(jsonStr).getAsJsonObject().getAsJsonArray("batch_ma").get(0).getAsJsonObject();
                    adInfo.addProperty("adKey", adKey);
                    String adtype = adJson.get("adtype").getAsString();
                    int type;
                    // For example, "redirect" gives 1, "download" gives 2 and any other value
                    // gives 0.
                    switch (adtype) {
                        case "redirect":
                            type = 1;
                            break;
                        case "download":
                            type = 2;
                            break;
                        default:
                            type = 0;
                            break;
                    }
                    adInfo.addProperty("adType", type);
                    // Server fields are copied under the app's own names. Gson stores a field the
                    // server left out as JSON null rather than failing.
                    adInfo.add("packageName", adJson.get("package_name"));
                    adInfo.add("title", adJson.get("title"));
                    adInfo.add("discription", adJson.get("sub_title"));
                    adInfo.add("imgUrl", adJson.get("image"));
                    adInfo.add("landingUrl", adJson.get("landing_url"));
                    adInfo.add("deepLink", adJson.get("deep_link"));
                    adInfo.add("imprUrl", adJson.get("impr_url"));
                    adInfo.add("clickUrl", adJson.get("click_url"));
                    adInfo.add("instDownStartUrl", adJson.get("inst_downstart_url"));
                    adInfo.add("instDownSuccUrl", adJson.get("inst_downsucc_url"));
                    adInfo.add("instInstallStartUrl", adJson.get("inst_installstart_url"));
                    adInfo.add("instInstallSuccUrl", adJson.get("inst_installsucc_url"));
                    adInfo.add("source", adJson.get("ad_source_mark"));
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(adInfo.toString());
                                callback.onFinish();
                            }
                        }
                    }, 0);
                } catch (Exception e) {
                    // Parse errors report onFailure with no exception, unlike the network path,
                    // which wraps the IOException.
                    Logging.e(TAG, "onResponse error: ", e);
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(null);
                                callback.onFinish();
                            }
                        }
                    }, 0);
                }

            }
        });
    }

    public static String escapeUnicode(String input) {
        StringBuilder b = new StringBuilder();
        int len = input.length();
        for (int i = 0; i < len; i++) {
            char c = input.charAt(i);
            if (c > 31 && c < 127) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return b.toString();
    }
}
