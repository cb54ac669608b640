/*
 * Static holder shared by the IM helpers. setContext must run before Preferences or
 * UserPreferences open their files, because both take their context from here.
 */
package cn.vellalix.ancient.YunXin;

import android.content.Context;

import cn.vellalix.ancient.activity.SendMessageActivity;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The IM state of this process: the application context, the logged-in IM account and the
 * status-bar notification config (a tap on a new-message notification opens SendMessageActivity).
 */
public class DemoCache {

    private static Context context;
    private static String account;
    private static StatusBarNotificationConfig notificationConfig;

    public static void clear() {
        // Only the account is cleared; the context and the notification config stay for the life
        // of the process.
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Keeps the application context rather than the given one, so a passed-in activity is not
        // held.
        DemoCache.context = context.getApplicationContext();
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        // Built lazily on first use, with SendMessageActivity as the entrance; a config set
        // earlier is returned as it is.
        if (notificationConfig == null) {
            notificationConfig = new StatusBarNotificationConfig();
            notificationConfig.notificationEntrance = SendMessageActivity.class;
        }
        return notificationConfig;
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        DemoCache.notificationConfig = notificationConfig;
    }
}
