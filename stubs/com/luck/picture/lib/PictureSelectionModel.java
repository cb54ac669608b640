// Stand-in for PictureSelector 2.x PictureSelectionModel: the options of one pick, sent to
// PictureSelectorActivity as Intent extras.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final Activity activity;
    private final Intent intent;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        intent = new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.MODE, camera ? PictureSelectorActivity.MODE_CAMERA : PictureSelectorActivity.MODE_GALLERY)
                .putExtra("mimeType", mimeType);
    }

    public PictureSelectionModel selectionMode(int mode) {
        intent.putExtra("selectionMode", mode);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int num) {
        intent.putExtra("maxSelectNum", num);
        return this;
    }

    public PictureSelectionModel minSelectNum(int num) {
        intent.putExtra("minSelectNum", num);
        return this;
    }

    /**
     * Ignores its argument, as previewImage and isCamera do; in PictureSelector they set the
     * grid's column count, enable preview before picking, and add a camera cell to the grid.
     */
    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        intent.putExtra("compress", compress);
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int quality) {
        intent.putExtra("quality", quality);
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        intent.putExtra("minimumCompressSize", kb);
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
