/*
 * Reads the app's own version name and version code from the PackageManager and returns each as a
 * string. If the lookup throws, the result is an empty string.
 */
package com.ralvodor.busattence.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.text.DecimalFormat;

/**
 * app版本管理
 */
public class AppVersion {
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * app版本
     */
    public static String getVersionName(Context context) {
        String result = "";
        try {
            // Flag 0 asks for no extra package details. A failed lookup is swallowed and leaves
            // result as the empty string.
            PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = mPackageInfo.versionName;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 取version code
     */
    public static String getVersionCode(Context context) {
        String result = "";
        try {
            PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Appending the int to the empty string turns the version code into decimal text, so
            // 12 becomes "12".
            result += mPackageInfo.versionCode;
        } catch (Exception e) {
        }
        return result;
    }
}
