// Stand-in for the NetEase IM UIKit's session action (an icon and title in the session screen's action row), with this
// project's static sendMessages.
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class BaseAction {
    private final int iconResId;
    private final int titleId;
    private Activity activity;
    private String account;
    private int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    /** Called by the session screen showing this action at position index. */
    public void setContainer(Activity activity, String account, int index) {
        this.activity = activity;
        this.account = account;
        this.index = index;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAccount() {
        return account;
    }

    public SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }

    public int getIconResId() {
        return iconResId;
    }

    public CharSequence getTitle() {
        return activity.getString(titleId);
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** A request code of this action's own for startActivityForResult. */
    protected int makeRequestCode(int code) {
        return ((index + 1) << 8) + (code & 0xff);
    }

    public void sendMessage(IMMessage message) {
        sendMessages(message);
    }

    public static void sendMessages(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }
}
