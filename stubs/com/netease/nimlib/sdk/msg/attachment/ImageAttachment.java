// Stand-in for the NetEase IM (NIM) SDK: the picture file of an image message.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

import java.util.Collections;

public class ImageAttachment implements MsgAttachment {
    private final String path;
    private final String displayName;

    public ImageAttachment(String path, String displayName) {
        this.path = path;
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toJson(boolean send) {
        return new JSONObject(Collections.singletonMap("name", displayName)).toString();
    }
}
