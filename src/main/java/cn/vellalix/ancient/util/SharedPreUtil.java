/*
 * Generic key-value storage over a private preferences file named after this class's simple name,
 * "SharedPreUtil". `put` dispatches on the runtime type of the value and commits synchronously.
 * The typed readers return fixed defaults for absent keys. String arrays are stored as one
 * colon-joined string and split back on read.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreUtil {

    private static SharedPreferences getSharedPreferences(Context activity) {
        return activity.getSharedPreferences(SharedPreUtil.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEdit(Context activity) {
        return getSharedPreferences(activity).edit();
    }

    /** write */
    public static void put(Context activity, String key, Object object) {
        // A null value, or one of a type not listed below, matches no branch, so nothing is
        // written; commit still runs.
        SharedPreferences.Editor edit = getEdit(activity);
        if (object instanceof String) {
            edit.putString(key, (String) object);
        } else if (object instanceof Integer) {
            edit.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            edit.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            edit.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            edit.putLong(key, (Long) object);
        } else if (object instanceof String[]) {
            // Puts ":" between elements, so {"a","b","c"} becomes "a:b:c" and an empty array
            // stores "".
            StringBuilder sb = new StringBuilder();
            String[] obj = (String[]) object;
            for (int i = 0; i < obj.length; i++) {
                if (i != 0) {
                    sb.append(":");
                }
                sb.append(obj[i]);
            }
            edit.putString(key, sb.toString());
        }
        // Commit writes to storage before returning; its success flag is ignored.
        edit.commit();
    }

    /** read */
    public static String getString(Context activity, String key, String defaultObject) {
        return getSharedPreferences(activity).getString(key, defaultObject);
    }
    public static String getString(Context activity, String key) {
        return getSharedPreferences(activity).getString(key, "");
    }

    public static int getInt(Context activity, String key) {
        return getSharedPreferences(activity).getInt(key, 0);
    }

    public static boolean getBoolean(Context activity, String key) {
        // An absent boolean reads as true, not false.
        return getSharedPreferences(activity).getBoolean(key, true);
    }

    public static float getFloat(Context activity, String key) {
        return getSharedPreferences(activity).getFloat(key, 0);
    }

    public static long getLong(Context activity, String key) {
        return getSharedPreferences(activity).getLong(key, 0);
    }

    public static String[] getStringArray(Context activity, String key) {
        // A missing key reads as "", which splits to the one-element array [""]. Elements that
        // held ":" come back split into several, and split drops trailing empty elements, so
        // {"a",""} returns ["a"].
        return getString(activity, key).split(":");
    }

    public static void remove(Context activity, String key) {
        SharedPreferences.Editor edit = getEdit(activity);
        edit.remove(key);
        edit.commit();
    }

    public static void clear(Context context) {
        SharedPreferences.Editor edit = getEdit(context);
        edit.clear();
        edit.commit();
    }

    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static Map<String, ?> getAll(Context activity) {
        return getSharedPreferences(activity).getAll();
    }

}
