package cn.vellalix.ancient.util;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide helpers for rounded images; radius is in dp.
 */
public class GlideUtils {

    /**
     * All four corners rounded.
     */
    public static void roundTrans(String url, ImageView imageView, int radius, Context context) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new GlideRoundTransform(context, radius)))
                .into(imageView);
    }

    /**
     * Top-left and top-right corners rounded. Once the view is laid out its height becomes
     * width / scale (scale = width : height, e.g. 0.7 gives a portrait cover), then the image loads.
     */
    public static void roundTransUpLeftRight(final String url, final ImageView imageView, final int radius, final double scale) {
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (scale > 0) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.height = (int) (imageView.getWidth() / scale);
                    imageView.setLayoutParams(params);
                }
                Context context = imageView.getContext();
                Glide.with(context)
                        .load(url)
                        .apply(RequestOptions.bitmapTransform(new GlideRoundTransform(context, radius, true)))
                        .into(imageView);
                return true;
            }
        });
    }
}
