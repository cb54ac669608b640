/*
 * Signs the user out by logging out of the NIM auth service and blanking the saved account and
 * token through Preferences. It then clears every entry in the private "preferences"
 * SharedPreferences file.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.vellalix.ancient.YunXin.Preferences;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class ClearUtil {
    public static void clearLocalData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        NIMClient.getService(AuthService.class).logout();
        Preferences.saveUserAccount("");
        Preferences.saveUserToken("");

        editor.clear();
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }
}
