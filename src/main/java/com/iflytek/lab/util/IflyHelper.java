/*
 * Static helpers that report facts about the running app (package, version, debuggable flag,
 * channel), the device (build fields, Android id, IMEI, MAC address) and the active network. They
 * also offer clipboard and activity-launch actions and a relative-time formatter. Methods without
 * a Context parameter read the application from IflyApplication.getApp() and fall back to "", 0,
 * false or null while it is not set. Several lookups that can throw are wrapped so that they
 * return an empty result instead. getDeviceInfo joins many of the other getters into one log line,
 * the launch methods share start, and the network checks share activeNetwork.
 */
package com.iflytek.lab.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Facts about the app, the device and its network, and a few system actions.
 */
public class IflyHelper {

    /** Name of the test channel. */
    private static final String CHANNEL_CESHI = "ceshi";

    /**
     * Durations in milliseconds: MINUTE is 60,000, HOUR is 3,600,000 and DAY is 86,400,000. They
     * are long so that 30 * DAY in updateTimeMsg (2,592,000,000) computes without overflow, since
     * as an int it would exceed 2,147,483,647.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    // ---- app ----

    public static String getPackageName() {
        // Returns "" instead of throwing when called before the application object is available.
        Context app = IflyApplication.getApp();
        return app == null ? "" : app.getPackageName();
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebug() {
        // Tests the FLAG_DEBUGGABLE bit of the app's flags and is false while the application is
        // not set. Logging uses this as its default switch.
        Context app = IflyApplication.getApp();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // Gives "" both when the package info can't be read and when the manifest has no version
        // name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // 0 stands for unknown when the package info is unavailable.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The distribution channel of this build (string lib_channel_id); "" when none is set.
     */
    public static String getChannelId(Context context) {
        // The value is trimmed, so a resource holding only spaces counts as no channel.
        return context.getString(R.string.lib_channel_id).trim();
    }

    /**
     * The channel as shown to the user, "" when none is set.
     */
    public static String getChannelIdText(Context context) {
        // Returns getChannelId unchanged, so an unset channel shows as "".
        return getChannelId(context);
    }

    public static boolean isCeshiChannel(Context context) {
        // The match ignores case, and getChannelId has already trimmed the resource, so " CESHI "
        // matches too.
        return CHANNEL_CESHI.equalsIgnoreCase(getChannelId(context));
    }

    // ---- device ----

    public static String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getOSManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure may return null, which is mapped to "" so that getDeviceId and
        // getDeviceInfo always get a string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The IMEI, or "" when the system does not give it (no permission, no phone).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // Any exception from the telephony service, such as a missing permission, yields "", just
        // as a missing manager or IMEI does.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI, or the Android id when there is no IMEI.
     */
    public static String getDeviceId(Context context) {
        String imei = getIMEI(context);
        // Falls back when StringUtils.isBlank reports the IMEI blank, and getIMEI already maps a
        // missing IMEI to "". The result is "" only when both sources are empty.
        return StringUtils.isBlank(imei) ? getAndroidId(context) : imei;
    }

    /**
     * The Wi-Fi MAC address, "" when the system does not give it.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        // The interface named wlan0 is read first. The WifiManager lookup below runs only when no
        // such interface gives a non-empty address.
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if ("wlan0".equalsIgnoreCase(nif.getName())) {
                    byte[] mac = nif.getHardwareAddress();
                    if (mac != null && mac.length > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (byte b : mac) {
                            if (builder.length() > 0) {
                                builder.append(':');
                            }
                            // Each byte becomes two upper-case hex digits, negative bytes
                            // included, so the bytes 0x02, 0xAB and 0x10 give "02:AB:10".
                            builder.append(String.format("%02X", b));
                        }
                        return builder.toString();
                    }
                }
            }
            // Fallback path: the address from the current Wi-Fi connection info, or "" when the
            // manager, the info or the address is missing.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            // An exception during the interface scan also skips the WifiManager fallback, and
            // every failure gives "".
            return "";
        }
    }

    /**
     * A text report of the app and device, for logs.
     */
    public static String getDeviceInfo(Context context) {
        // Builds one comma-separated line of key=value pairs. Version is written as name(code),
        // android as release(SDK level), and network uses the labels of getCurrentNetworkType. The
        // package comes from the given context, while version comes from IflyApplication's
        // context.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "package=" + context.getPackageName()
                + ", version=" + getVersionName() + "(" + getVersionCode() + ")"
                + ", channel=" + getChannelId(context)
                + ", manufacturer=" + getOSManufacturer()
                + ", model=" + getDeviceModel()
                + ", android=" + getOSVersionName() + "(" + Build.VERSION.SDK_INT + ")"
                + ", screen=" + metrics.widthPixels + "x" + metrics.heightPixels
                + ", density=" + metrics.density
                + ", androidId=" + getAndroidId(context)
                + ", network=" + getCurrentNetworkType(context);
    }

    // ---- network ----

    public static boolean isConnectNetwork(Context context) {
        // Only an active network that is also connected counts. A null context or a missing
        // ConnectivityManager gives false through activeNetwork.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnect(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnect(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" (another cellular kind), "other" or "none".
     */
    public static String getCurrentNetworkType(Context context) {
        // The checks run in order: not connected gives "none", Wi-Fi gives "wifi" and any other
        // non-mobile type gives "other". Only mobile networks reach the subtype switch.
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        // The radio subtype picks the generation. For example, NETWORK_TYPE_LTE gives "4g", and
        // any subtype not listed here falls to "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /**
     * The name of the SIM's operator, "" when there is none.
     */
    public static String getNetworkProvider(Context context) {
        // As in getIMEI, a missing manager, a null name or any exception gives "".
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager == null ? null : manager.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of this device that is not a loopback address, "" when none.
     */
    public static String getHostIP() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // The failure is logged through Logging.d, which prints only while logging is enabled,
            // and the method then returns "".
            Logging.d("IflyHelper", "getHostIP failed: " + e);
        }
        return "";
    }

    // ---- actions ----

    public static void copyText(Context context, String text) {
        // The clip is created with a null label, and nothing happens when the clipboard service is
        // unavailable.
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * The text on the clipboard, or null when it holds none.
     */
    public static String getStringFromClipboard() {
        Context app = IflyApplication.getApp();
        ClipboardManager manager = app == null ? null : (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first item is read. coerceToText turns non-text items such as a URI into text,
        // using the app context to resolve them.
        CharSequence text = clip.getItemAt(0).coerceToText(app);
        return text == null ? null : text.toString();
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only for basic package info, and NameNotFoundException is the only
            // signal taken as "not installed".
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the activity className of another app; false when it can't be started.
     */
    public static boolean openOtherApp(Context context, String packageName, String className) {
        // Builds an explicit launcher intent for the named component and leaves the launch, and
        // the handling of any failure, to start.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, className));
        return start(context, intent);
    }

    /**
     * Opens QQ on the join page of the group with the given key; false when QQ can't be opened.
     */
    public static boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        return start(context, intent);
    }

    // ---- text ----

    /**
     * How long ago the time was: 刚刚, N分钟前, N小时前, N天前, or the date for 30 days and more.
     */
    public static String updateTimeMsg(long time) {
        // passed is the elapsed time in milliseconds, so a time in the future gives a negative
        // value and also "刚刚". For example, 90,000 ms gives 90,000 / 60,000 = 1 and "1分钟前". 47
        // hours gives "1天前" because the division truncates.
        long passed = System.currentTimeMillis() - time;
        if (passed < MINUTE) {
            return "刚刚";
        } else if (passed < HOUR) {
            return passed / MINUTE + "分钟前";
        } else if (passed < DAY) {
            return passed / HOUR + "小时前";
        } else if (passed < 30 * DAY) {
            return passed / DAY + "天前";
        }
        // From 30 days on, the absolute date is shown as year-month-day in the device's default
        // locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    private static boolean start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context. An activity context launches into its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any exception, such as ActivityNotFoundException when the target is missing, is logged
        // and reported as false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logging.d("IflyHelper", "can't start " + intent + ": " + e);
            return false;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        // A null context is treated as having no network, so the connection checks return false
        // and getCurrentNetworkType returns "none".
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Shared by getVersionName and getVersionCode. Returns null when the application is not set or
     * the package lookup fails.
     */
    private static PackageInfo packageInfo() {
        Context app = IflyApplication.getApp();
        if (app == null) {
            return null;
        }
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
