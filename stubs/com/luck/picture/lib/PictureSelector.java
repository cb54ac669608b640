// Stand-in for PictureSelector 2.x: opens PictureSelectorActivity to pick, preview or play media and
// reads the picked list back from the result Intent.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    /**
     * Preview and video playback both open PictureSelectorActivity, told apart by the MODE extra,
     * whereas the library starts separate external-preview and video-play activities.
     */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        activity.startActivity(new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.MODE, PictureSelectorActivity.MODE_PREVIEW)
                .putExtra("position", position)
                .putExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(medias)));
    }

    public void externalPictureVideo(String path) {
        activity.startActivity(new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.MODE, PictureSelectorActivity.MODE_VIDEO)
                .putExtra("path", path));
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        Object list = data == null ? null : data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        return list == null ? new ArrayList<LocalMedia>() : (List<LocalMedia>) list;
    }
}
