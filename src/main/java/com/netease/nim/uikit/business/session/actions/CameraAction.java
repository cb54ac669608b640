/*
 * An image-pick action shown with the take-photo icon and label; it sends each picked file as an
 * image message to the current session, named by the file name.
 */
package com.netease.nim.uikit.business.session.actions;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.io.File;

public class CameraAction extends PickImageAction {


    public CameraAction(){
        super(R.drawable.nim_message_plus_video_selector, R.string.input_panel_take, true, "Camera");
    }

    @Override
    protected void onPicked(File file) {
        sendMessage(MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName()));
    }
}
