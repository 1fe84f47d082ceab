package com.ralvodor.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;

import app.common.util.PrefsUtil;

/**
 * Settings from the application's manifest meta-data (server addresses, app key, channel), and the
 * user and device data that go with a log report.
 */
public class ServerConfig {

    public static String getValue(Context context, String key) {
        return getMetaData(context, key);
    }

    /**
     * The meta-data value as text, or null when it is missing.
     */
    public static String getMetaData(Context context, String key) {
        Bundle metaData = getMetaDataBundle(context);
        if (metaData == null || metaData.get(key) == null) {
            return null;
        }
        return String.valueOf(metaData.get(key));
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Off unless the meta-data LOG_ENABLED is true.
     */
    public static boolean isLogEnabled(Context context) {
        Bundle metaData = getMetaDataBundle(context);
        return metaData != null && metaData.getBoolean("LOG_ENABLED", false);
    }

    /**
     * Off unless the meta-data CRASH_REPORT_ENABLED is true.
     */
    public static boolean isCrashReportEnabled(Context context) {
        Bundle metaData = getMetaDataBundle(context);
        return metaData != null && metaData.getBoolean("CRASH_REPORT_ENABLED", false);
    }

    public static HashMap<String, String> getUserData(Context context) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("phone", PrefsUtil.get("PHONE", ""));
        data.put("kid", String.valueOf(PrefsUtil.get("KID", 0)));
        return data;
    }

    public static HashMap<String, String> getExtData(Context context) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("platform_version", Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE);
        data.put("model", Build.MODEL + "");
        data.put("channel", ChannelUtil.getChannel(context, ""));
        return data;
    }

    private static Bundle getMetaDataBundle(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
