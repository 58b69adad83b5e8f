package com.alnedex.hmreader.app.biz.config;

import android.content.Context;
import android.net.Uri;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.UrlResolver;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.Gson;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The configuration the app's own server hands out. The last answer is kept in the preferences;
 * until the server has answered once, the defaults of ConfigInfo apply.
 */
public class ConfigManager {

    /** Preference holding the base address of the app's own server. */
    public static final String PREF_SERVER_URL = "config.server.url";

    private static final String PREF_CONFIG_JSON = "config.server.json";
    private static final String PATH_SYSTEM_CONFIG = "config/system";
    private static final String PATH_ANCHOR_DETAIL = "anchor/detail";

    private static final ConfigManager INSTANCE = new ConfigManager();
    private static volatile ConfigInfo config;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public String getAdPlatform() {
        return getConfig().getAdPlatform();
    }

    public String getVideoUseTipUrl(Context context) {
        return getConfig().getVideoUseTipUrl(context);
    }

    /** The config last sent by the server, or the defaults when it never answered. */
    public static ConfigInfo getConfig() {
        ConfigInfo current = config;
        if (current == null) {
            synchronized (ConfigManager.class) {
                if (config == null) {
                    config = readCachedConfig();
                }
                current = config;
            }
        }
        return current;
    }

    private static ConfigInfo readCachedConfig() {
        String json = PreferenceUtils.getInstance().getString(PREF_CONFIG_JSON, null);
        if (StringUtils.isNotBlank(json)) {
            try {
                return parseConfig(json);
            } catch (Exception e) {
                PreferenceUtils.getInstance().remove(PREF_CONFIG_JSON);
            }
        }
        ConfigInfo defaults = new ConfigInfo();
        ConfigInfo.setDefaultChapterScope(defaults);
        return defaults;
    }

    private static ConfigInfo parseConfig(String json) throws Exception {
        ConfigInfo info = new Gson().fromJson(json, ConfigInfo.class);
        if (info == null) {
            throw new IllegalArgumentException("empty config");
        }
        info.initExtra(new JSONObject(json));
        ConfigInfo.setDefaultChapterScope(info);
        return info;
    }

    /**
     * Asks the server for the config, keeps the answer and returns it. Runs on the calling thread,
     * so callers use a background thread. Throws with code "1" when the server does not answer
     * and "2" when its answer is unusable; the config in use then stays as it was.
     */
    public static ConfigInfo requestConfig() throws IflyException {
        String url = UrlResolver.resolve(getServerUrl(), PATH_SYSTEM_CONFIG);
        String json;
        try (Response response = HttpManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IflyException("2", "配置请求失败：" + response.code());
            }
            json = body.string();
        } catch (IOException | IllegalArgumentException e) {
            throw new IflyException("1", "配置请求失败", e);
        }
        ConfigInfo info;
        try {
            info = parseConfig(json);
        } catch (Exception e) {
            throw new IflyException("2", "配置解析失败", e);
        }
        PreferenceUtils.getInstance().putString(PREF_CONFIG_JSON, json);
        config = info;
        return info;
    }

    /** Base address of the app's own server: the preference, else the bundled one (this machine). */
    public static String getServerUrl() {
        String url = PreferenceUtils.getInstance().getString(PREF_SERVER_URL, null);
        return StringUtils.isBlank(url) ? HMApp.getApp().getString(R.string.base_server_url) : url;
    }

    /** Address of the H5 pages; the server's own address until the config names one. */
    private static String getPageUrl() {
        String pageUrl = getConfig().getPageUrl();
        return StringUtils.isBlank(pageUrl) ? getServerUrl() : pageUrl;
    }

    /** Address of the picture store; the server's own address until the config names one. */
    public static String getOssUrl() {
        String oss = getConfig().getOss();
        return StringUtils.isBlank(oss) ? getServerUrl() : oss;
    }

    /** Address of the file store for uploads such as avatars. */
    public static String getFastdfsUrl() {
        String fastdfs = getConfig().getFastdfsUrl();
        return StringUtils.isBlank(fastdfs) ? getServerUrl() : fastdfs;
    }

    /** An H5 page path made absolute; absolute addresses stay as they are. */
    public static String getFullUrl(String path) {
        return UrlResolver.resolve(getPageUrl(), path);
    }

    /** A picture path made absolute; absolute addresses stay as they are. */
    public static String getAbsoluteUrl(String path) {
        return UrlResolver.resolve(getOssUrl(), path);
    }

    public static String getAnchorDetailUrl(Map<String, String> params) {
        Uri.Builder builder = Uri.parse(getFullUrl(PATH_ANCHOR_DETAIL)).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build().toString();
    }

    /** The server config has no binding switch: accounts register without a forced phone binding. */
    public static boolean isBindRequired() {
        return false;
    }

    /** VIP users read without ads. */
    public static boolean isVipAdFree() {
        return true;
    }

    /** QQ number for contact, bundled with the app; empty when there is none. */
    public static String getContactQq(Context context) {
        return context.getString(R.string.contact_qq);
    }

    public static String getContactPhone(Context context) {
        return getConfig().contactPhone;
    }

    public static String getQqGroup(Context context) {
        return getConfig().qqGroup;
    }

    /** Key for joining the QQ group from the server config; empty when it sent none. */
    public static String getQqGroupKey(Context context) {
        return getConfig().qqGroupKey;
    }
}
