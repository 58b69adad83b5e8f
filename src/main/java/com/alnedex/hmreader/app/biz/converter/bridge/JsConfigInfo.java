/*
 * Answers page requests for configuration as strings: the charge switch, the cached ad
 * configuration, and a JSON bundle of server URLs, server time and the charge switch. Values are
 * read from ConfigManager and AdConfigsModel at call time, and failures while reading ad data are
 * passed to ExceptionHandler instead of being thrown.
 */
package com.alnedex.hmreader.app.biz.converter.bridge;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.ad.request.AdConfigsModel;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取配置信息
 */
public class JsConfigInfo {

    /**
     * 获取充值开关
     *
     * @return 充值开关的字符串形式
     */
    public static final String getChargeSwitchText() {
        // The switch value is turned into text with String.valueOf.
        return String.valueOf(ConfigManager.getConfig().getChargeSwitch());
    }

    /**
     * 获取广告配置数据
     *
     * @return 广告配置中 data 字段的字符串，没有时为原始字符串或空串
     */
    public static final String getAdData() {
        String json = "";
        try {
            // Error is caught as well as Exception, so even a failure of that kind while reading
            // the cache leaves json empty.
            json = AdConfigsModel.readCachedConfigs();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        } catch (Error error) {
            ExceptionHandler.handle(error);
        }
        // When the cache is not valid JSON, or has no "data" object, the whole cached string is
        // returned as read.
        if (!StringUtils.isBlank(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    json = data.toString();
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        // Covers readCachedConfigs returning null, so callers always get a non-null string.
        return json == null ? "" : json;
    }

    /**
     * 获取服务器配置信息
     *
     * @return 配置信息字符串
     */
    public static final String buildConfigJson() {
        Map<String, Object> data = new HashMap<>();
        data.put("ossUrl", ConfigManager.getOssUrl());
        data.put("fastdfsUrl", ConfigManager.getFastdfsUrl());
        data.put("pageUrl", ConfigManager.getConfig().getPageUrl());
        data.put("serviceUrl", ConfigManager.getConfig().getServiceUrl());
        // sysTime carries server time, so the page sees the same clock the app uses.
        data.put("sysTime", DateTimeUtil.getServerTime());
        data.put("chargeSwitch", ConfigManager.getConfig().getChargeSwitch());
        return MapUtils.mapToJson(data);
    }
}
