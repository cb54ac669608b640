// Stand-in for the NetEase IM (NIM) SDK: builds the messages this device's account sends.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.LocalNim;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        return new IMMessage(sessionId, sessionType, LocalNim.account(), "[自定义消息]", attachment);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new IMMessage(sessionId, sessionType, LocalNim.account(), "[图片]", new ImageAttachment(file.getPath(), displayName));
    }

    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum sessionType, double latitude, double longitude, String address) {
        return new IMMessage(sessionId, sessionType, LocalNim.account(), "[位置] " + address + " (" + latitude + ", " + longitude + ")", null);
    }
}
