package cn.vellalix.ancient.util;

import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers: date text, image data for data URIs, and a device id built from the build info.
 */
public class utils {

    /**
     * "yyyy-MM-dd", e.g. 1990-05-20.
     */
    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Image subtype from the file name, as used after "data:image/": "jpeg" for .jpg/.jpeg,
     * otherwise the extension in lower case ("png", "gif", "webp"). No extension gives "jpeg".
     */
    public static String getMimeType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) return "jpeg";
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        return ext.equals("jpg") ? "jpeg" : ext;
    }

    /**
     * The file's bytes as one line of Base64.
     */
    public static String imageToBase64(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /**
     * Same value on every call on one device without any permission: a UUID from the build
     * fields.
     */
    public static String getUniquePsuedoID() {
        String build = "35" + Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        return new UUID(build.hashCode(), (Build.FINGERPRINT + Build.ID).hashCode()).toString();
    }
}
