/*
 * Wraps Android system services. Two static checks of process and screen state take a Context on
 * each call. getInstance wraps a single Context for the device id, Wi-Fi MAC and version lookups.
 * No result is cached, so every call queries the system again.
 */
package com.calrarex.arc.experimental;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.List;

public class SystemInfoUtils {
    private Context context;

    /**
     * Private, so getInstance is the only way to create one.
     */
    private SystemInfoUtils(Context context) {
        this.context = context;
    }

    public static SystemInfoUtils getInstance(Context context) {
        // Returns a new wrapper on every call rather than a shared instance.
        return new SystemInfoUtils(context);
    }

    /**
     * True unless this app's process is in the foreground.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // When getRunningAppProcesses returns null, the loop is skipped and the method falls
        // through to true.
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // The first process whose name exactly equals the package name decides the result;
                // a process named "pkg:remote" does not match "pkg".
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // With no process list, or no process of this package in it, the app counts as in the
        // background.
        return true;
    }

    public static boolean screenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getMacAddress() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        // Returns null when the Wi-Fi service reports no connection info.
        return info == null ? null : info.getMacAddress();
    }

    /**
     * The parts of the app's versionName, e.g. {"1", "2"} for "1.2"; empty when it has none.
     */
    public String[] getVersionNameArray() {
        // Starting from an empty array means a null versionName or a failed lookup yields length
        // 0, never null.
        String[] ret = new String[0];
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                // split takes a regex, so the dot is escaped. Trailing empty parts are dropped, so
                // "1.2.3" gives three parts and "1.2." gives {"1", "2"}.
                ret = name.split("\\.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
