/*
 * Stand-in for the crash reporter's com.netease.androidcrashhandler.DeviceInfo (not available):
 * the device facts read from Build and, once AndroidCrashHandler has started, from the app's
 * context.
 */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfo {
    private static DeviceInfo sInstance = null;
    private Context mContext = null;

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    void setContext(Context context) {
        mContext = context;
    }

    public Map<String, String> getDeviceInfo() {
        return collect(mContext);
    }

    /** The same facts as a JSON object. */
    public String getDeviceInfoStr(Context context) {
        return new JSONObject(collect(context)).toString();
    }

    private static Map<String, String> collect(Context context) {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("device", Build.DEVICE);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        info.put("cpu_abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        info.put("locale", Locale.getDefault().toString());
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put("screen_width", String.valueOf(dm.widthPixels));
            info.put("screen_height", String.valueOf(dm.heightPixels));
            info.put("density_dpi", String.valueOf(dm.densityDpi));
            info.put("package", context.getPackageName());
            try {
                info.put("app_version", context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                info.put("app_version", "");
            }
        }
        return info;
    }
}
