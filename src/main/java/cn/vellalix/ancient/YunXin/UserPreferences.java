/*
 * Keeps IM notification settings in the private "UserPreferences" file. The toggle is a plain
 * boolean. The status-bar config is stored as a small JSON text holding only the small-icon id and
 * the entrance activity's class name. Other fields of a StatusBarNotificationConfig are not kept,
 * and they come back as the defaults of a new instance.
 */
package cn.vellalix.ancient.YunXin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's IM notification settings: whether new messages are notified (default yes) and the
 * stored status-bar config, as JSON (null until one is stored).
 */
public class UserPreferences {

    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_STATUS_BAR_CONFIG = "status_bar_config";

    public static boolean getNotificationToggle() {
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static void setNotificationToggle(boolean on) {
        getSharedPreferences().edit().putBoolean(KEY_NOTIFICATION_TOGGLE, on).apply();
    }

    @SuppressWarnings("unchecked")
    public static StatusBarNotificationConfig getStatusConfig() {
        String json = getSharedPreferences().getString(KEY_STATUS_BAR_CONFIG, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            StatusBarNotificationConfig config = new StatusBarNotificationConfig();
            // optInt gives 0 when the key is missing.
            config.notificationSmallIconId = object.optInt("notificationSmallIconId");
            // The null fallback means no entrance was stored, which leaves the new config's
            // default in place.
            String entrance = object.optString("notificationEntrance", null);
            if (entrance != null) {
                // The class is looked up by name, so a renamed or removed activity ends in
                // ClassNotFoundException and the whole config reads as null.
                config.notificationEntrance = (Class<? extends Activity>) Class.forName(entrance);
            }
            return config;
        } catch (JSONException | ClassNotFoundException e) {
            // Malformed JSON and an unknown class both give null, the same result as having no
            // stored config.
            return null;
        }
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        JSONObject object = new JSONObject();
        try {
            object.put("notificationSmallIconId", config.notificationSmallIconId);
            if (config.notificationEntrance != null) {
                object.put("notificationEntrance", config.notificationEntrance.getName());
            }
        } catch (JSONException e) {
            // If building the JSON fails, nothing is written and the old stored value stays.
            return;
        }
        getSharedPreferences().edit().putString(KEY_STATUS_BAR_CONFIG, object.toString()).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }
}
