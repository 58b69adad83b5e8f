package com.alnedex.hmreader.app.ad.domain;

import com.google.gson.JsonObject;

/**
 * 服务器下发的广告配置。data 原样缓存，H5 页面经 JsConfigInfo.getAdData 读取。
 */
public class AppAdConfigs {

    public JsonObject data;
}
