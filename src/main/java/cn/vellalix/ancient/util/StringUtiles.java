package cn.vellalix.ancient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Sizes an image view of the two-column home list to the picture's aspect ratio.
 */
public class StringUtiles {

    /**
     * 设置图片大小: loads the picture at url (with options) only to read its size, then sets the
     * view's height so that a column of widthPixels / 2 shows it at its own aspect ratio. The
     * caller loads the picture into the view itself.
     */
    public static void loadimg(Context context, String url, final int widthPixels, final ImageView imageView, RequestOptions options) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.height = (int) ((long) widthPixels / 2 * resource.getHeight() / resource.getWidth());
                        imageView.setLayoutParams(params);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
