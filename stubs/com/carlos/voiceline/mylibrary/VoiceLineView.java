// Stand-in for the VoiceLineView library: draws the current recording volume as a row of bars.
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VoiceLineView extends View {
    private static final int BARS = 21;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    /**
     * XML attributes such as line colours and view mode are not read here, unlike the library;
     * this stub always draws in one fixed colour.
     */
    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFEB3349);
    }

    /** Volume level, 0..100 (values above are drawn as 100). */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) (BARS * 2), mid = getHeight() / 2f;
        for (int i = 0; i < BARS; i++) {
            float shape = 1f - Math.abs(i - BARS / 2) / (float) (BARS / 2 + 1);
            float h = Math.max(2f, getHeight() * volume / 100f * shape) / 2f;
            float x = (i * 2 + 0.5f) * w;
            canvas.drawRect(x, mid - h, x + w, mid + h, paint);
        }
    }
}
