package com.alnedex.hmreader.app.ad;

import android.app.Activity;

import com.alnedex.hmreader.app.ad.baidu.BaiduNativeADView;

/**
 * 阅读页的广告：广告位的开关来自服务器下发的配置，没有配置时广告关闭
 */
public class AdManager {

    /** 广告位配置；没有下发时为 null */
    public static AdConfig config;

    /** An ad view of the given size for a native ad. */
    public static BaiduNativeADView createNativeAdView(Activity activity, int width, int height,
                                                       BaiduNativeADView.AdListener listener) {
        return new BaiduNativeADView(activity, width, height);
    }

    /** 各广告位的配置 */
    public static class AdConfig {
        /** 正文尾页广告 */
        public SlotConfig bookContentLastPageConfig;
    }

    /** 一个广告位的配置 */
    public static class SlotConfig {
        /** 1 为打开 */
        public int ifOpen;
    }
}
