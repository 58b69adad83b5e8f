/*
 * Reads the SIM state and subscriber id from the system TelephonyManager, looking the service up
 * again on each call and keeping no state.
 */
package com.iflytek.lab.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {

    public static boolean isSimReady(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null telephony service counts as not ready.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The SIM's subscriber id, or "" when the system does not give it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = manager == null ? null : manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            // Any exception from the lookup, such as a refused permission, also gives the empty
            // string.
            return "";
        }
    }
}
