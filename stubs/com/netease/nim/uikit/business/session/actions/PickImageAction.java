// Stand-in for the NetEase IM UIKit's pick-image action (with this project's 4-argument constructor): a click takes a
// photo with the device's camera app; the photo it returns is saved to a file and handed to onPicked.
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.netease.nim.uikit.common.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class PickImageAction extends BaseAction {
    private static final int TAKE_PHOTO = 1;
    private final String tag;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect, String tag) {
        super(iconResId, titleId);
        this.tag = tag;
    }

    protected abstract void onPicked(File file);

    @Override
    public void onClick() {
        try {
            getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), makeRequestCode(TAKE_PHOTO));
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(getActivity(), "没有可用的相机");
        }
    }

    /** The camera app's answer: RESULT_OK with the photo as the Bitmap extra "data". */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != makeRequestCode(TAKE_PHOTO) || resultCode != Activity.RESULT_OK || data == null) return;
        Bitmap photo = data.getParcelableExtra("data");
        if (photo == null) return;
        File file = new File(getActivity().getCacheDir(), tag + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        onPicked(file);
    }
}
