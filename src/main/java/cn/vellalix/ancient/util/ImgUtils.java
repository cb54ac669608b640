/*
 * Saves a picture fetched from a URL as a JPEG under the external storage's DCIM/Camera folder.
 * SaveLoadingImage checks storage permission on API 23 and up, asking for it through
 * EasyPermissions when it is missing, and otherwise starts a worker thread. That thread runs
 * saveImage, which gets the Bitmap from PhotoUtils.getBitmap and hands it to saveImageToGallery to
 * write, scan and report by Toast, then keeps a Looper alive for 4 seconds so the Toast can show.
 */
package cn.vellalix.ancient.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 图片保存工具类
 */
public class ImgUtils {

    private static final String TAG = "321321321";

    /**
     * Request code passed to EasyPermissions, by which the Activity's permission result can be
     * told apart from others.
     */
    private static final int REQUEST_CODE_SAVE_IMG = 10;

    public static void SaveLoadingImage(final Context context, final String Url) {
        // 版本判断。当手机系统大于 23 时，才有必要去判断权限是否获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(context, permissions)) {
                new Thread(new Runnable() {
                    public void run() {
                        saveImage(context, Url);
                    }
                }).start();
            } else {
                // The cast needs context to be an Activity here; no save is started on this path,
                // so a later call is needed once the grant arrives.
                EasyPermissions.requestPermissions((Activity) context, "保存图片需要读取sd卡的权限",
                        REQUEST_CODE_SAVE_IMG, permissions);
            }
        } else {
            new Thread(new Runnable() {
                public void run() {
                    saveImage(context, Url);
                }
            }).start();
        }
    }

    private static void saveImage(Context context, String Url) {
        // The worker thread needs its own Looper because saveImageToGallery shows a Toast; loop()
        // then keeps this thread processing its messages until the Toast has gone (a long Toast
        // lasts 3.5 s), and then quits.
        Looper.prepare();
        // With a null bitmap saveImageToGallery only logs and returns, and the thread still waits
        // out the 4000 ms quit.
        Bitmap bitmap = PhotoUtils.getBitmap(Url);
        saveImageToGallery(bitmap, context);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Looper.myLooper().quit();
            }
        }, 4000);
        Looper.loop();
    }

    /**
     * 保存图片到sd卡
     */
    public static void saveImageToGallery(Bitmap bmp, Context context) {
        if(bmp==null){
            Log.e(TAG,"bitmap---为空");
            return;
        }

        // The folder is not created here; if it is missing, opening the stream throws and the
        // folder toast is shown.
        String prepath = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM +File.separator+"Camera"+ File.separator;

        // Two saves in the same millisecond get the same name, and the second overwrites the
        // first.
        String fileName = System.currentTimeMillis() + ".jpg";

        File file = new File(prepath, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 60 on the 0–100 JPEG scale; the file is still closed and scanned when
            // compress returns false.
            boolean compress = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            Uri uri = Uri.fromFile(file);
            Intent i = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
            context.sendBroadcast(i);

            Log.e(TAG,"bitmap---为空"+compress);
            if(compress){
                Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(context, "保存图片找不到文件夹", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

}
