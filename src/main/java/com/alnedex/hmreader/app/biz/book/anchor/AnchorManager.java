package com.alnedex.hmreader.app.biz.book.anchor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ConfigManager;

import java.util.concurrent.TimeUnit;

/**
 * 主播的解锁与下载记录：需广告的主播看激励视频后在配置的小时数内可用，分享解锁的一直可用
 */
public class AnchorManager {

    private static final String PREFS_NAME = "anchor_unlock";
    private static final String KEY_VIDEO = "video.";
    private static final String KEY_SHARE = "share.";
    private static final String KEY_DOWNLOADED = "downloaded";

    private static final AnchorManager INSTANCE = new AnchorManager();

    public static AnchorManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return HMApp.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Starts the anchor's time-limited use after a reward video. */
    public void unlockByRewardVideo(String anchorId) {
        prefs().edit().putLong(KEY_VIDEO + anchorId, System.currentTimeMillis()).apply();
    }

    /** Same as unlockByRewardVideo: the reward video was watched. */
    public void unlock(String anchorId) {
        unlockByRewardVideo(anchorId);
    }

    /**
     * Whether the anchor can be used without watching a video now: it needs no ad, or a reward
     * video unlocked it within the configured hours.
     */
    public boolean isRewardVideoUnlocked(String anchorId) {
        if (!VirtualAnchor.isAdAnchor(anchorId)) {
            return true;
        }
        long unlockedAt = prefs().getLong(KEY_VIDEO + anchorId, 0);
        long valid = TimeUnit.HOURS.toMillis(ConfigManager.getConfig().getRewordVideoValidHours());
        long now = System.currentTimeMillis();
        return unlockedAt > 0 && now >= unlockedAt && now < unlockedAt + valid;
    }

    public void unlockByShare(String anchorId) {
        prefs().edit().putBoolean(KEY_SHARE + anchorId, true).apply();
    }

    /** Anchors that need no ad are always usable; ad anchors once unlocked by video or share. */
    public boolean isUnlocked(String anchorId) {
        return isRewardVideoUnlocked(anchorId) || prefs().getBoolean(KEY_SHARE + anchorId, false);
    }

    /** Ids of the anchors whose voice was fetched to this phone. */
    public String[] getDownloadedAnchorIds() {
        String ids = prefs().getString(KEY_DOWNLOADED, "");
        return TextUtils.isEmpty(ids) ? new String[0] : ids.split(",");
    }

    public void addDownloadedAnchorId(String anchorId) {
        String[] ids = getDownloadedAnchorIds();
        if (!containsId(ids, anchorId)) {
            String joined = ids.length == 0 ? anchorId : TextUtils.join(",", ids) + "," + anchorId;
            prefs().edit().putString(KEY_DOWNLOADED, joined).apply();
        }
    }

    public static boolean containsId(String[] ids, String id) {
        if (ids != null) {
            for (String each : ids) {
                if (TextUtils.equals(each, id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
