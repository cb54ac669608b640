package cn.vellalix.ancient.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed version of the app.
 */
public class DeviceUtils {

    /**
     * versionName of the package, "" when it cannot be read.
     */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
