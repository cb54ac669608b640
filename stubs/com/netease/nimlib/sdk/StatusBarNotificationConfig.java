// Stand-in for the NetEase IM (NIM) SDK: how a new message is shown in the status bar; a tap opens notificationEntrance.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    /** 0: the system's chat icon. */
    public int notificationSmallIconId;
}
