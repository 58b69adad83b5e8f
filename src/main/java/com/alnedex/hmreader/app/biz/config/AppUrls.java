package com.alnedex.hmreader.app.biz.config;

import com.alnedex.hmreader.app.UrlResolver;

/**
 * Addresses of the pages and interfaces of the app's own server.
 */
public class AppUrls {

    /** H5 page: the user's VIP membership and purchase. */
    public static String getMineVipUrl() {
        return ConfigManager.getFullUrl("vip/mine");
    }

    /** H5 page: the book store. */
    public static String getBookStoreUrl() {
        return ConfigManager.getFullUrl("book/store");
    }

    /** H5 page: the library of VIP books. */
    public static String getVipBookLibUrl() {
        return ConfigManager.getFullUrl("vip/library");
    }

    /** H5 page: how to clone one's own voice (复刻攻略). */
    public static String getVoiceGuideUrl() {
        return ConfigManager.getFullUrl("guide/voice");
    }

    /** H5 page: how to listen to a web page (听网页教程). */
    public static String getListenWebPageGuideUrl() {
        return ConfigManager.getFullUrl("guide/listen-webpage");
    }

    /** Interface: the ad slot configuration. */
    public static String getAdConfigsUrl() {
        return UrlResolver.resolve(ConfigManager.getServerUrl(), "ad/configs");
    }
}
