/*
 * Reports keep-voice statistics events through BaseStatistics.report. Each of the sixteen static
 * methods sends its own fixed event id, FT17001 through FT17016, with a map of string fields whose
 * keys start with d_. Methods that have no fields send an empty map, never null.
 */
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
        // The boolean is sent in its string form, "true" or "false".
        data.put("d_fromvoice", String.valueOf(fromVoice));
        report("FT17002", data);
    }

    public static void onShareChannelSelected(String from, String channel) {
        HashMap<String, String> data = new HashMap<>();
        // HashMap accepts null, so a null argument is passed on as a null value under its key.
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

    public static void reportCloneInvite() {
        report("FT17007", new HashMap<String, String>());
    }

    public static void reportListenAnchor() {
        report("FT17008", new HashMap<String, String>());
    }

    public static void onMyVoiceListShow() {
        report("FT17009", new HashMap<String, String>());
    }

    public static void onCreateGuideClick() {
        report("FT17010", new HashMap<String, String>());
    }

    public static void onMoreClick() {
        report("FT17011", new HashMap<String, String>());
    }

    public static void onManageClick() {
        report("FT17012", new HashMap<String, String>());
    }

    /**
     * The batch id is sent exactly as given, including null.
     */
    public static void onDeleteClick(String batchId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_batchid", batchId);
        report("FT17013", data);
    }

    public static void onCancelRecommendClick() {
        report("FT17014", new HashMap<String, String>());
    }

    /**
     * d_from is the same key that the share and page events use for their from argument.
     */
    public static void onEditClick(String batchId, String from) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_batchid", batchId);
        data.put("d_from", from);
        report("FT17015", data);
    }

    /**
     * Every field is a string, so a numeric state such as a recomdStatus of 2 must be passed as
     * "2".
     */
    public static void reportPage(String pagePath, String fromType, String anchorType, String recomdStatus, String certStatus) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_page", pagePath);
        data.put("d_from", fromType);
        data.put("d_anchortype", anchorType);
        data.put("d_recomdstatus", recomdStatus);
        data.put("d_certstatus", certStatus);
        report("FT17016", data);
    }
}
