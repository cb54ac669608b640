/*
 * Measures and empties two cache folders: the internal cache and, while external storage is
 * mounted, the external cache. getTotalCacheSize adds the recursive totals from getFolderSize and
 * formats the sum with getFormatSize. clearAllCache walks the same two folders through deleteDir.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache folders (internal cache and, when mounted, external cache).
 */
public class DataCleanManager {

    /**
     * Total size with two decimals in KB, MB, GB or TB, e.g. "0.00KB", "12.35MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null, and getFolderSize counts that as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes everything inside dir; the folder itself stays.
     */
    private static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Children are emptied first because File.delete fails on a non-empty folder; failed
            // deletes are not reported and leave those files in place.
            if (file.isDirectory()) deleteDir(file);
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) size += getFolderSize(f);
        }
        return size;
    }

    /**
     * Worked example: 12,950,000 bytes is 12646.48 KB, which is at least 1024, so it is divided
     * again to 12.35 MB and formatted as "12.35MB". 512 bytes gives "0.50KB". Values past TB stay
     * in TB.
     */
    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
