package com.calrarex.arc.experimental;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaUtils {
    private static ApplicationInfo getAppInfo(Context context) {
        ApplicationInfo appInfo = null;

        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * A missing or empty qd_code becomes "0", so callers can always pass the result to
     * Integer.parseInt when the value is numeric.
     */
    public static String getAd(Context ctx) {
        // A numeric value is stored as an Integer, so the value is read whatever its type. If
        // getAppInfo returns null, or the manifest has no meta-data, this throws NullPointerException.
        Object value = getAppInfo(ctx).metaData.get("qd_code");
        String rs = value == null ? null : String.valueOf(value);
        if (rs == null || rs.equals("")) {
            rs = "0";
        }

        return rs;
    }

    public static String getCountType(Context ctx) {
        Object value = getAppInfo(ctx).metaData.get("count_type");
        String rs = value == null ? null : String.valueOf(value);
        if (rs == null || rs.equals("")) {
            rs = "0";
        }
        return rs;
    }
}
