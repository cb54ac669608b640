// Stand-in for the NetEase IM (NIM) SDK's entry point: hands out the services of the in-memory IM (LocalNim).
package com.netease.nimlib.sdk;

import android.content.Context;

public class NIMClient {
    /** The context is used for the status-bar notifications of new messages. */
    public static void init(Context context) {
        LocalNim.context = context.getApplicationContext();
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(LocalNim.IM);
    }

    public static void toggleNotification(boolean on) {
        LocalNim.notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        LocalNim.notificationConfig = config;
    }
}
