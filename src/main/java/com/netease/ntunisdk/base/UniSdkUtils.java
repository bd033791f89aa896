/*
 * Static helpers used across the SDK: log wrappers, where only debug output can be switched off,
 * and device queries. The address, IMEI and IMSI queries catch their own errors and return ""
 * instead of throwing. getDisplayPixels, isDeviceRooted and isNetworkAvailable catch nothing. The
 * only state kept is the isDebug flag set by checkIsDebug.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Logging and device facts shared by the UniSDK classes.
 */
public class UniSdkUtils {
    private static final String DEBUG_TAG = "UniSDK";
    /**
     * True until checkIsDebug runs, so debug lines are written by default.
     */
    private static boolean isDebug = true;

    /** Debug lines are written only while the UniSDK tag is loggable at DEBUG level. */
    public static void checkIsDebug() {
        isDebug = Log.isLoggable(DEBUG_TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null msg into the text "null" before logging.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String getAppVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives ""; a versionName that is null is returned as null.
            return "";
        }
    }

    /** {width, height} in pixels. */
    public static int[] getDisplayPixels(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    /** The first address of this device that is not a loopback one, "" when there is none. */
    public static String getLocalIpAddress(Context ctx) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // Link-local addresses such as 169.254.x.x or fe80:: are skipped too. The
                    // first remaining address of either family wins, in the order the system lists
                    // interfaces and addresses.
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            w("UniSDK Utils", "getLocalIpAddress: " + e);
        }
        return "";
    }

    public static boolean isIPv4(String ip) {
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /** The hardware address of the first interface that has one, "" when none can be read. */
    public static String getMacAddress(Context ctx) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Bytes print as two lower-case hex digits joined by colons, for example
                        // {0x0A, 0x1B} gives "0a:1b". %02x prints a negative byte as its unsigned
                        // value, so -1 gives "ff".
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            w("UniSDK Utils", "getMacAddress: " + e);
        }
        return "";
    }

    public static String getMobileIMEI(Context ctx) {
        try {
            // Reading the device id throws a SecurityException without the phone permission; that,
            // and a null id, both give "".
            String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMobileIMSI(Context ctx) {
        try {
            String imsi = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            // Same handling as the IMEI: a missing permission or a null subscriber id gives "".
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileModel2() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isDeviceRooted() {
        // True as soon as one of the four folders holds a file named su; only existence is
        // checked.
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No ConnectivityManager, or no active network, both count as unavailable.
        return info != null && info.isConnected();
    }
}
