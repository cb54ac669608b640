/*
 * Animates itself through its own redraws. Each onDraw paints three fading rings and a solid
 * centre dot. While the view is VISIBLE it also advances phase by 0.02 and schedules the next
 * frame 40 ms later. The loop stops once the view is hidden, and onVisibilityChanged restarts it
 * with invalidate.
 */
package cn.vellalix.ancient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording indicator: a centre dot with rings spreading out and fading, redrawn while visible.
 */
public class SpreadView extends View {
    private static final int RINGS = 3;
    private static final long FRAME_MS = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Progress of the outermost ring, 0..1. */
    private float phase;

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#EB3349"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        float inner = max / 3f;
        for (int i = 0; i < RINGS; i++) {
            // Rings sit a third of a cycle apart. At phase 0.5 their p values are 0.5, 0.83 and
            // 0.17, each with alpha 120·(1−p) and a radius that grows from inner to max as p
            // rises.
            float p = (phase + (float) i / RINGS) % 1f;
            paint.setAlpha((int) (120 * (1 - p)));
            canvas.drawCircle(cx, cy, inner + (max - inner) * p, paint);
        }
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, inner, paint);
        if (getVisibility() == VISIBLE) {
            phase = (phase + 0.02f) % 1f;
            postInvalidateDelayed(FRAME_MS);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
