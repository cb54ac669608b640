/*
 * Behaves as a plain HorizontalScrollView, except that all three constructors end in the
 * three-argument one. That constructor hides the scroll bar and turns off the over-scroll glow, so
 * views inflated from XML get both settings too.
 */
package cn.vellalix.ancient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal strip of the home feature entries, scrolled without a scroll bar.
 */
public class HorizontalFeatureScrollView extends HorizontalScrollView {

    public HorizontalFeatureScrollView(Context context) {
        this(context, null);
    }

    public HorizontalFeatureScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalFeatureScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
