/*
 * Reads the app's own package info and hands out its version name and code; a failed lookup falls
 * back to an empty PackageInfo, so callers get "" and 0 instead of an exception.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version name and code of the app, sent to the web pages in getDeviceInfo.
 */
public class TDeviceUtil {

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public static String getVersionName(Context context) {
        String name = info(context).versionName;
        return name == null ? "" : name;
    }

    public static int getVersionCode(Context context) {
        return info(context).versionCode;
    }
}
