package com.alnedex.hmreader.app.ad.kuyin.bean;

/**
 * 原生广告：一条已加载的信息流广告
 */
public interface INativeAd {

    String getAdTitle();

    /** 广告图片地址 */
    String getContentImg();

    void onDestroy();
}
