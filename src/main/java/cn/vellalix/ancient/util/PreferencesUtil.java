/*
 * Reads user, location and screen values from the private preferences file "preferences"; this
 * class writes nothing. Each getter opens the file and returns the string stored under one key, or
 * a fallback when the key is absent. The fallback is empty for account data and a fixed non-empty
 * string for coordinates and screen sizes. `isLogin` builds on `getToken` to tell whether a token
 * is stored.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferencesUtil {

    /**
     * Only `getToken` assigns this field; the other getters use a local. It is null before the
     * first `getToken` call and afterwards holds the instance that call opened.
     */
    public static SharedPreferences preferences;

    public static String getToken(Context context){
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // A missing token gives "", which `isLogin` treats as logged out.
        return preferences.getString("token","");
    }
    public static String getNoNumber(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("no","");
    }
    public static String getVip(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("vip","");
    }
    public static String getRole(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("role","");
    }
    public static String getNick_Name(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("nick_name","");
    }

    public static String getMoney(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("money","");
    }
    public static String getThumb(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("thumb","");
    }
    public static String getImToken(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("im_token","");
    }
    public static String getImId(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("im_id","");
    }
    public static String getMobile(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("mobile","");
    }

    /**
     * Unlike the account getters, an absent location key yields a fixed non-empty string, so
     * callers get a number-like value instead of "".
     */
    public static String getLat(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("location_lat","34.774855");
    }
    public static String getLon(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The key read here is "loaction_lon", and the city uses "loaction_city". A writer must
        // use these exact spellings for stored values to be found.
        return preferences.getString("loaction_lon","113.732255");
    }
    public static String getCity(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("loaction_city","");
    }

    /**
     * Screen sizes are kept as strings, so callers parse them; with nothing saved, they receive
     * the fixed fallback.
     */
    public static String getScreenHeightDp(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("ScreenHeightDp","802");
    }
    public static String getScreenWidthDp(Context context){
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getString("ScreenWidthDp","733");
    }

    //是否登录
    public static boolean isLogin(Context context){
        // Logged in means a non-empty token. A missing key, an empty stored value and null all
        // count as logged out.
        if (TextUtils.isEmpty(getToken(context))){
            return false;
        }else {
            return true;
        }
    }
}
