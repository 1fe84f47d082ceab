/*
 * Device and UI helpers: a device identifier built from the telephony device ID and ANDROID_ID,
 * centered short toasts, an 11-character phone number check, and a foreground check for the app's
 * own process. The only shared state is the last toast.
 */
package com.ralvodor.busattence.util;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.util.List;

public class SystemUtil {
    private static Toast toast;

    /**
     * The two ids are concatenated, hashed with String.hashCode and made non-negative, then
     * prefixed with "m", so a hash of -123 yields "m123". Without a device ID, only ANDROID_ID is
     * hashed. For Integer.MIN_VALUE the negation overflows and the text keeps its minus sign.
     */
    public static String getDeviceUniqueId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "";
        if (tm != null && tm.getDeviceId() != null && !tm.getDeviceId().isEmpty()) {
            tmDevice = tm.getDeviceId();
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String longId = tmDevice + androidId.toString();
        int id = longId.hashCode();
        return "m" + (id >= 0 ? id : -id);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        // Each call creates a new short toast centered on screen. The field keeps only the latest
        // one.
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 判断是否是手机号码
     */
    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        } else if (number.length() != 11) {
            return false;
        }
        return true;
    }

    /**
     * 本应用进程的importance是FOREGROUND时返回true
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        // Looks for the entry whose process name equals the package name. If none matches, the
        // method returns false.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                /*
                 * BACKGROUND=400 EMPTY=500 FOREGROUND=100
                 * GONE=1000 PERCEPTIBLE=130
                 * SERVICE=300 VISIBLE=200
                 */
                return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
