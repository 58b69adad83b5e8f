/*
 * Reports the invite-friends page events through BaseStatistics.report, one event code per method:
 * a share click with no parameters, and the chosen share channel and a successful share, both sent
 * under the key d_channel.
 */
package com.alnedex.hmreader.app.biz.user.invitefriends.stats;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;

import java.util.HashMap;

/**
 * 邀请好友页的统计事件
 */
public class InviteFriendsStats extends BaseStatistics {

    public static void reportShareClick() {
        report("FT18001", new HashMap<String, String>());
    }

    public static void reportShareChannel(String channel) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_channel", channel);
        report("FT18003", data);
    }

    public static void reportShareSuccess(String channel) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_channel", channel);
        report("FT18002", data);
    }
}
