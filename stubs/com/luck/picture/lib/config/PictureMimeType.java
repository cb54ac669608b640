// Stand-in for PictureSelector 2.x PictureMimeType: media kinds and file-extension based mime types.
package com.luck.picture.lib.config;

import java.util.Arrays;
import java.util.List;

public final class PictureMimeType {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** "video/..." -> TYPE_VIDEO (2), "audio/..." -> 3, anything else -> TYPE_IMAGE (1). */
    public static int pictureToVideo(String pictureType) {
        if (pictureType == null) return PictureConfig.TYPE_IMAGE;
        return pictureType.startsWith("video") ? PictureConfig.TYPE_VIDEO : pictureType.startsWith("audio") ? 3 : PictureConfig.TYPE_IMAGE;
    }

    /** Mime type from the file name ("image/jpeg", "video/mp4"), or null for other files. */
    public static String fileToType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (IMAGES.contains(ext)) return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        if (VIDEOS.contains(ext)) return "video/" + ext;
        return null;
    }
}
