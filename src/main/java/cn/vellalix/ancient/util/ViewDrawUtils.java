package cn.vellalix.ancient.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's margins in pixels.
 */
public class ViewDrawUtils {

    /**
     * Margins in px, in the order left, top, right, bottom. The view's layout params must be
     * margin params (true for views inside the usual layouts).
     */
    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }
}
