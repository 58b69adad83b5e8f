/*
 * Builds and reports the VIP page and VIP payment events. Each event copies the activity's or
 * caller's log bundle into a string map with putBundleParams, adds its own keys, and sends the map
 * with report. buildBundle prepares the extras the page is opened with.
 */
package com.alnedex.hmreader.app.biz.user.log;

import android.app.Activity;
import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.biz.user.domain.OpenVIPOrder;

import java.util.HashMap;

/**
 * 会员页与会员支付的统计事件
 */
public class VipLogger extends BaseStatistics {

    /** Extras for opening the VIP page from the given place. */
    public static Bundle buildBundle(Activity activity, String from) {
        // A null activity, or one that is not an HMBaseActivity, fails the instanceof check and
        // gets an empty bundle, so d_from is then the only extra.
        Bundle bundle = activity instanceof HMBaseActivity ? ((HMBaseActivity) activity).getLogBundle() : new Bundle();
        bundle.putString("d_from", from);
        return bundle;
    }

    public static void logPageEnter(HMBaseActivity activity, String from) {
        HashMap<String, String> data = new HashMap<>();
        putBundleParams(activity.getLogBundle(), data);
        data.put("d_from", String.valueOf(from));
        report("FT09001", data);
    }

    public static void logPayCancel(String pagePath, Bundle bundle, OpenVIPOrder order) {
        report("FT09002", orderData(pagePath, bundle, order));
    }

    public static void logPayFailed(String pagePath, Bundle bundle, OpenVIPOrder order, String message) {
        HashMap<String, String> data = orderData(pagePath, bundle, order);
        data.put("d_error", String.valueOf(message));
        report("FT09003", data);
    }

    /**
     * Bundle values go in first, so d_path and the order keys replace any same-named key they
     * brought in. With a null order only d_path is added, and a null channel is sent as an empty
     * string rather than the text null.
     */
    private static HashMap<String, String> orderData(String pagePath, Bundle bundle, OpenVIPOrder order) {
        HashMap<String, String> data = new HashMap<>();
        putBundleParams(bundle, data);
        data.put("d_path", String.valueOf(pagePath));
        if (order != null) {
            data.put("d_orderid", String.valueOf(order.orderId));
            data.put("d_channel", order.channel != null ? String.valueOf(order.channel.channel) : "");
        }
        return data;
    }
}
