package com.alnedex.hmreader.app.biz.keepvoice.stats;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;

import java.util.HashMap;

/**
 * 声音复刻相关的统计事件
 */
public class KeepVoiceStats extends BaseStatistics {

    public static void onCloneGuideClick() {
        report("FT17001", new HashMap<String, String>());
    }

    public static void onShareAppClick(boolean fromVoice) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_fromvoice", String.valueOf(fromVoice));
        report("FT17002", data);
    }

    public static void onShareChannelSelected(String from, String channel) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_from", from);
        data.put("d_channel", channel);
        report("FT17003", data);
    }

    public static void onShareSuccess(String from, String content) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_from", from);
        data.put("d_content", content);
        report("FT17004", data);
    }

    public static void onMyVoiceClick() {
        report("FT17005", new HashMap<String, String>());
    }

    public static void onVoiceShareClick() {
        report("FT17006", new HashMap<String, String>());
    }
}
