/*
 * Banner image loader that fills each view by centre-crop and passes the path object, whatever
 * type the banner was given, straight to Glide.
 */
package cn.vellalix.ancient.Loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads one banner image (its url) with Glide.
 */
public class GlideImageAdvertLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(path).into(imageView);
    }
}
