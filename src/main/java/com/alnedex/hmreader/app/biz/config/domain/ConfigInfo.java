/*
 * Holds the configuration the server sends down. Plain values sit in public fields with getters
 * and setters, and the looser values sit in a nested ConfigExtra that initExtra fills from the
 * "extra" JSON object. The accessor methods read ConfigExtra strings and turn them into booleans,
 * numbers or URLs, each with its own default for when a value is blank or ConfigExtra is null.
 * Until initExtra has run, every accessor returns its default. setDefaultChapterScope fills the
 * batch chapter ranges when the server left them out.
 */
package com.alnedex.hmreader.app.biz.config.domain;

import android.content.Context;
import android.support.annotation.Keep;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.lib_service.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 服务端下发的配置类
 */
@Keep
public class ConfigInfo {
    public static final String AD_LOAD_PLATFORM_IFLYTEK = "0";
    public static final String AD_LOAD_PLATFORM_APPIC = "1";
    public static final String AD_LOAD_PLATFORM_YLH_GDT = "2";//优量汇
    public long time;
    public String shareBookUrl = "";
    public String oss = "";
    public String fastdfsUrl = "";
    public String pageUrl = "";
    public String serviceUrl = "";
    public String shareArticleUrl = "";
    public String shareAuthorUrl = "";
    public int chargeSwitch = 0;//收费开关，值为1时开启，默认值为0
    public String maxSpeed = "100";
    public String qqGroup = "";
    public String qqGroupKey = "";
    public String contactPhone = "";
    public String backaudioRatio;//后台听书有声值
    public int batchDownChapterDefault;//批量下载默认选中默认章节数(默认)
    public int[] batchDownChapterScope;//批量下载默认选中默认章节范围(默认)
    public List<ChapterOrderScope> batchOrderChapterScope;//批量定制章节范围
    public int batchOrderChapterDefault;//批量定制默认选中默认章节数
    /**
     * Created eagerly so initExtra can write into it without a null check. The accessors still
     * guard against null because the field is public and can be reassigned.
     */
    public ConfigExtra mConfigExtra = new ConfigExtra();


    public int getChargeSwitch() {
        return chargeSwitch;
    }

    public boolean isSupportCharge() {
        // Charging is on only when the switch is exactly 1. The default 0 and any other value mean
        // off.
        return chargeSwitch == CHARGE_SWITCH_OPEN;
    }

    public void setChargeSwitch(int chargeSwitch) {
        this.chargeSwitch = chargeSwitch;
    }

    private static final int CHARGE_SWITCH_OPEN = 1;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getShareBookUrl() {
        return shareBookUrl;
    }

    public void setShareBookUrl(String shareBookUrl) {
        this.shareBookUrl = shareBookUrl;
    }

    public String getOss() {
        return oss;
    }

    public void setOss(String oss) {
        this.oss = oss;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getShareArticleUrl() {
        return shareArticleUrl;
    }

    public void setShareArticleUrl(String shareArticleUrl) {
        this.shareArticleUrl = shareArticleUrl;
    }

    public String getShareAuthorUrl() {
        return shareAuthorUrl;
    }

    public void setShareAuthorUrl(String shareAuthorUrl) {
        this.shareAuthorUrl = shareAuthorUrl;
    }

    public String getFastdfsUrl() {
        return fastdfsUrl;
    }

    public void setFastdfsUrl(String fastdfsUrl) {
        this.fastdfsUrl = fastdfsUrl;
    }

    /**
     * Pairs a chapter count with a ratio for one batch order option. The no-argument constructor
     * leaves both fields at 0.
     */
    public static class ChapterOrderScope {
        public int chapterCount;
        public float ratio;

        public ChapterOrderScope(int chapterCount, float ratio) {
            this.chapterCount = chapterCount;
            this.ratio = ratio;
        }

        public ChapterOrderScope() {
        }
    }

    /**
     * 获取搜索提示语
     */
    public String getSearchTips() {
        // Returns "" rather than null when either ConfigExtra or searchTips is missing.
        return mConfigExtra != null && mConfigExtra.searchTips != null ? mConfigExtra.searchTips : "";
    }

    /**
     * 获取视频使用说明
     */
    public String getVideoUseTipUrl(Context context) {
        String result = "";
        if (mConfigExtra != null) {
            result = mConfigExtra.videoUseTipUrl;
        }
        // The context is used only on the fallback path, when ConfigExtra is null or the URL is
        // empty; then the bundled video_use_url string resource is returned.
        return StringUtils.isEmpty(result) ? context.getString(R.string.video_use_url) : result;
    }

    public long getRewordVideoValidHours() {
        // When ConfigExtra is null, "" is passed together with a fallback of 24, so a missing
        // extra asks NumberUtils for the 24-hour default.
        return NumberUtils.parseLong(mConfigExtra != null ? mConfigExtra.rewordVideoHours : "", 24L);
    }

    public boolean loadBookshelfAdOn() {
        // Only the exact string "1" turns this on. Null, empty or any other value gives false, so
        // it is off by default.
        return "1".equals(mConfigExtra != null ? mConfigExtra.loadBookshelfAd : "");
    }

    public boolean startLockScreenOn() {
        String startLockScreen = mConfigExtra != null ? mConfigExtra.startLockScreen : "";
        // A blank value is treated as "1", so this is on by default. Only a non-empty value other
        // than "1", such as "0", returns false.
        return "1".equals(StringUtils.isEmpty(startLockScreen) ? "1" : startLockScreen);
    }

    public boolean isH5ColorringOrderAutoFillPhone() {
        // Unlike the three switches below, a blank value defaults to "0", so auto-fill stays off
        // unless the server sends "1". The comparison ignores case.
        String s = mConfigExtra != null && StringUtils.isNotBlank(mConfigExtra.isKuyinCrOrderAutoFillPhone) ? mConfigExtra .isKuyinCrOrderAutoFillPhone : "0";
        return "1".equalsIgnoreCase(s);
    }

    public boolean isH5ColorringOrderClickSupSecPage() {
        // Defaults to "1" when blank, so it is on unless the server sends a non-blank value other
        // than "1".
        String s = mConfigExtra != null && StringUtils.isNotBlank(mConfigExtra.isKuyinCrOrderClickSupSecPage) ? mConfigExtra .isKuyinCrOrderClickSupSecPage : "1";
        return "1".equalsIgnoreCase(s);
    }

    public boolean isH5ColorringOrderOn() {
        String s = mConfigExtra != null && StringUtils.isNotBlank(mConfigExtra.isKuyinCrOrderSwitch) ? mConfigExtra .isKuyinCrOrderSwitch : "1";
        return "1".equalsIgnoreCase(s);
    }

    public boolean isH5ColorringOrderUserTrackOn() {
        String s = mConfigExtra != null && StringUtils.isNotBlank(mConfigExtra.isUseTrackServerSwitch) ? mConfigExtra .isUseTrackServerSwitch : "1";
        return "1".equalsIgnoreCase(s);
    }

    public int getKuyinCrOrderPageTimeOutTime() {
        int i = mConfigExtra != null ? mConfigExtra.kuyinCrOrderPageTimeOutTime : 0;
        // A missing key reaches this point as 0 through optInt, and any value of zero or less
        // becomes 240000. For example, 0 gives 240000 and 60000 gives 60000.
        return i <= 0 ? 240000 : i;
    }

    /**
     * 广告平台固定为优量汇，不使用下发的配置值
     */
    public String getAdPlatform() {
        String s = mConfigExtra != null && mConfigExtra.adLoadPlatform != null ? mConfigExtra.adLoadPlatform : "";
        if (StringUtils.isEmpty(s)) {
        }
        return AD_LOAD_PLATFORM_YLH_GDT;
    }

    /**
     * Copies each key of the nested "extra" object into mConfigExtra. optString gives "" for a
     * missing key, so after a call with an extra object those fields are empty rather than null.
     * If "extra" is absent, earlier values stay untouched. Any throwable, such as a null jo, is
     * passed to ExceptionHandler instead of propagating.
     */
    public void initExtra(JSONObject jo) {
        try {
            JSONObject joExtra = jo.optJSONObject("extra");
            if (joExtra != null) {
                mConfigExtra.longKeywords = joExtra.optString("longKeywords");
                mConfigExtra.shortKeywords = joExtra.optString("shortKeywords");
                mConfigExtra.lsAudioUrl = joExtra.optString("lsAudioUrl");
                mConfigExtra.lsAudioText = joExtra.optString("lsAudioText");
                mConfigExtra.lsShareUrl = joExtra.optString("lsShareUrl");
                mConfigExtra.commonJetUrl = joExtra.optString("commonJetUrl");
                mConfigExtra.zipJetUrl = joExtra.optString("zipJetUrl");
                mConfigExtra.searchTips = joExtra.optString("searchTips");
                mConfigExtra.videoUseTipUrl = joExtra.optString("videoUseTipUrl");
                mConfigExtra.rewordVideoHours = joExtra.optString("rewordVideoHours");
                mConfigExtra.loadBookshelfAd = joExtra.optString("loadBookshelfAd");
                mConfigExtra.startLockScreen = joExtra.optString("startLockScreen");
                mConfigExtra.adLoadPlatform = joExtra.optString("adLoadPlatform");
                mConfigExtra.lsPicUrl = joExtra.optString("lsPicUrl");
                mConfigExtra.lsActivityUrl = joExtra.optString("lsActivityUrl");
                mConfigExtra.invFriActUrl = joExtra.optString("invFriActUrl");
                mConfigExtra.lsJumpErrorPageUrl = joExtra.optString("lsJumpErrorPageUrl");
                mConfigExtra.isKuyinCrOrderSwitch = joExtra.optString("isKuyinCrOrderSwitch");
                mConfigExtra.isUseTrackServerSwitch = joExtra.optString("isUseTrackServerSwitch");
                mConfigExtra.isKuyinCrOrderAutoFillPhone = joExtra.optString("isKuyinCrOrderAutoFillPhone");
                mConfigExtra.isKuyinCrOrderClickSupSecPage = joExtra.optString("isKuyinCrOrderClickSupSecPage");
                // optInt yields 0 when the key is missing or not numeric, and
                // getKuyinCrOrderPageTimeOutTime then turns that 0 into 240000.
                mConfigExtra.kuyinCrOrderPageTimeOutTime = joExtra.optInt("kuyinCrOrderPageTimeOutTime");
            }
        } catch (Throwable t) {
            ExceptionHandler.handle(t);
        }
    }

    /**
     * 主要应用于非结构化的数据存储
     */
    @Keep
    public static class ConfigExtra implements Serializable {
        //经典小说搜索，经典长页签搜索词
        public String longKeywords;
        //经典小说搜索，经典短页签搜索词
        public String shortKeywords;
        //听后声音路径
        public String lsAudioUrl;
        //听后声音文本
        public String lsAudioText;
        //听后分享地址
        public String lsShareUrl;
        public String commonJetUrl;
        public String zipJetUrl;
        public String searchTips;
        public String videoUseTipUrl;
        public String rewordVideoHours;
        public String loadBookshelfAd;
        public String startLockScreen;
        public String adLoadPlatform;
        public String lsPicUrl;
        public String lsActivityUrl;
        public String invFriActUrl;
        public String lsJumpErrorPageUrl;
        public int kuyinCrOrderPageTimeOutTime;
        public String isKuyinCrOrderSwitch;
        public String isUseTrackServerSwitch;
        public String isKuyinCrOrderAutoFillPhone;
        public String isKuyinCrOrderClickSupSecPage;

        /**
         * Returns null, not an empty array, when extra is null or both keyword strings are blank.
         * When both are present, the long keywords come first and the short ones second.
         */
        public static String[] getKeywords(ConfigExtra extra) {
            String[] keywords = null;
            if (extra != null) {
                boolean hasLongSearchKey = StringUtils.isNotBlank(extra.longKeywords);
                boolean hasShortSearchKey = StringUtils.isNotBlank(extra.shortKeywords);
                if (hasLongSearchKey && hasShortSearchKey) {
                    keywords = new String[]{extra.longKeywords, extra.shortKeywords};
                } else if (hasLongSearchKey) {
                    keywords = new String[]{extra.longKeywords};
                } else if (hasShortSearchKey) {
                    keywords = new String[]{extra.shortKeywords};
                }
            }

            return keywords;
        }
    }

    /**
     * Fills only the ranges that are missing or empty and leaves server-sent non-empty ranges as
     * they are. The download range becomes {50, 100} and the order range becomes 30, 50 and 100
     * chapters, each with ratio 1. The default count fields are not touched.
     */
    public static void setDefaultChapterScope(ConfigInfo configInfo) {
        if (configInfo.batchDownChapterScope == null || configInfo.batchDownChapterScope.length == 0) {
            configInfo.batchDownChapterScope = new int[]{50, 100};
        }
        if (ListUtils.isEmpty(configInfo.batchOrderChapterScope)) {
            configInfo.batchOrderChapterScope = new ArrayList<>();
            ChapterOrderScope tempA = new ChapterOrderScope(30, 1);
            ChapterOrderScope tempB = new ChapterOrderScope(50, 1);
            ChapterOrderScope tempC = new ChapterOrderScope(100, 1);
            configInfo.batchOrderChapterScope.add(tempA);
            configInfo.batchOrderChapterScope.add(tempB);
            configInfo.batchOrderChapterScope.add(tempC);
        }
    }
}
