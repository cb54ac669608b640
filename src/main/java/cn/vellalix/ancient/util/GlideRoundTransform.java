/*
 * Rounds image corners as a Glide BitmapTransformation. The constructors turn the dp radius into
 * pixels once. transform centre-crops the input to the target size and draws it through a shader
 * as a rounded rectangle on a pooled bitmap; when topOnly is set, it paints the lower part again
 * with square corners. equals, hashCode and updateDiskCacheKey all use the class id, the pixel
 * radius and the flag, so Glide treats two instances as the same only when all three match.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation: centre-crops to the target size and rounds the corners by radius dp (a
 * radius of half the size or more gives a circle).
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "cn.vellalix.ancient.util.GlideRoundTransform";

    private final float radius;
    /**
     * Only the two top corners are rounded.
     */
    private final boolean topOnly;

    public GlideRoundTransform(Context context, int radius) {
        this(context, radius, false);
    }

    /**
     * Package-private, so only this package can ask for top-only rounding. The radius is scaled by
     * the density, e.g. 8 dp at density 3.0 becomes 24.0 px.
     */
    GlideRoundTransform(Context context, int radius, boolean topOnly) {
        this.radius = radius * context.getResources().getDisplayMetrics().density;
        this.topOnly = topOnly;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // centerCrop can return toTransform itself when it already has the target size, which is
        // why the pool return further down checks for that.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // A bitmap taken from the pool may be reused, so alpha is switched on to keep the cut-away
        // corners transparent.
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // The square rect starts at min(radius, height/2), e.g. with 24 px on a 100 px tall image
        // the rows from y=24 down are redrawn, so only the top arcs remain. The cap at half the
        // height keeps the top arcs when the radius is larger than that.
        if (topOnly) {
            // Squares the bottom corners again.
            canvas.drawRect(0, Math.min(radius, height / 2f), width, height, paint);
        }
        // Detaches the canvas from result before result is handed back to Glide.
        canvas.setBitmap(null);
        if (source != toTransform) {
            // The intermediate crop goes back to the pool for reuse; only the separate result
            // bitmap leaves this method.
            pool.put(source);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius
                && ((GlideRoundTransform) o).topOnly == topOnly;
    }

    @Override
    public int hashCode() {
        // The key uses the pixel radius, so the same dp value on screens of different density
        // produces different keys, e.g. "...GlideRoundTransform24.0true".
        return (ID + radius + topOnly).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + topOnly).getBytes(CHARSET));
    }
}
