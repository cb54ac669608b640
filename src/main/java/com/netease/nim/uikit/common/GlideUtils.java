/*
 * Glide helpers that load URLs into ImageViews. roundTrans loads at once with rounded corners and
 * one failure drawable for placeholder, fallback and error. multipleView and
 * roundTransMultipleView wait for the view's first pre-draw pass, when its width is known. They
 * start the load, remove their listener so it runs once, and, for a positive scale, set the height
 * to width divided by scale to keep that aspect ratio.
 */
package com.netease.nim.uikit.common;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import cn.vellalix.ancient.util.GlideRoundTransform;
import com.netease.nim.uikit.R;

public class GlideUtils {


    /**
     * 普通图片圆角
     */
    public static void roundTrans(String url, ImageView imageView, int roundRadius) {
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new GlideRoundTransform(imageView.getContext(), roundRadius));

        // Glide shows the placeholder while loading, the fallback when the URL is null, and the
        // error drawable when the load fails.
        requestOptions.placeholder(R.drawable.nim_default_img_failed)
                .fallback(R.drawable.nim_default_img_failed)
                .error(R.drawable.nim_default_img_failed);

        Glide.with(imageView.getContext())
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }


    /**
     * 异步加载图片
     *
     * @param scale 宽高比
     */
    public static void multipleView(final Context context, final String url, final ImageView imageView, final double scale) {
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Glide.with(context).load(url).into(imageView);
                // Removing the listener keeps the load and resize from repeating on every later
                // frame.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Read during pre-draw, after layout, so this is the measured width rather than 0.
                int width = imageView.getWidth();
                if (scale > 0) {
                    Log.d("scale", "" + scale);
                    // Example: width 1080 and scale 1.5 give height 720; the int cast truncates
                    // any fraction.
                    int height = (int) (width / scale);
                    ViewGroup.LayoutParams para = imageView.getLayoutParams();
                    para.height = height;
                    imageView.setLayoutParams(para);
                    Log.d("banner-view", "widht:" + imageView.getWidth() + "--height:" + height);
                }
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });
    }


    /**
     * Same deferred load and aspect-ratio resize as multipleView, but with corners rounded by
     * radius pixels and the failure drawables used by roundTrans.
     */
    public static void roundTransMultipleView(final Context context, final String url, final ImageView imageView, final double scale, final int radius) {
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                RequestOptions requestOptions = RequestOptions.bitmapTransform(new GlideRoundTransform(imageView.getContext(), radius));

                requestOptions.placeholder(R.drawable.nim_default_img_failed)
                        .fallback(R.drawable.nim_default_img_failed)
                        .error(R.drawable.nim_default_img_failed);

                Glide.with(imageView.getContext())
                        .load(url)
                        .apply(requestOptions)
                        .into(imageView);
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = imageView.getWidth();
                // A scale of zero or less leaves the layout height unchanged and only loads the
                // image.
                if (scale > 0) {
                    Log.d("scale", "" + scale);
                    int height = (int) (width / scale);
                    ViewGroup.LayoutParams para = imageView.getLayoutParams();
                    para.height = height;
                    imageView.setLayoutParams(para);
                    Log.d("banner-view", "widht:" + imageView.getWidth() + "--height:" + height);
                }
                return true;
            }
        });
    }
}
